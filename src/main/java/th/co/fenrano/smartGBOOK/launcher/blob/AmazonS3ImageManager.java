/*
 * Downloads vehicle images from one S3 bucket and uploads signature images to another, building
 * object keys from license data or from an ICCID, the login ID and the current time. A static
 * initializer reads both bucket names and the region once from a service key, and every download
 * or upload then creates its own S3 client from credentials held in AppMain. Each public getter
 * builds a key with getDownloadKeyName and hands it to downloadS3Image. That method retries once
 * with the default color code before giving up and returning null.
 */
package th.co.fenrano.smartGBOOK.launcher.blob;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import th.co.fenrano.smartGBOOK.launcher.AppMain;
import th.co.fenrano.smartGBOOK.launcher.net.LicenseInfo;
import th.co.fenrano.smartGBOOK.launcher.net.ServiceKey;
import th.co.fenrano.smartGBOOK.launcher.util.Utility;

/**
 * AmazonS3Imageのダウンロード/アップロードを行うクラス
 */
public class AmazonS3ImageManager {

    @SuppressWarnings("unused")
    private static final String Tag = "APP_TAG_AWS";

    /**
     * Set only by the static initializer; if the service key lookup returns null, these stay null
     * for the life of the class.
     */
    private static String bucketNameDownload;
    private static String bucketNameUpload;
    private static Regions regions;

    /**
     * Used as the first path segment of object keys, so each image kind sits under its own folder
     * in the bucket.
     */
    public static class KeyNamePrefix {
        public static final String TopImage = "TopImage";
        public static final String IconImage = "IconImage";
        public static final String RemoteImage = "RemoteImage";
        public static final String TermsOfServiceConsentImage = "TermsOfServiceConsentImage";
        public static final String SunroofImage = "SunroofImage";
    }

    private static final String DEFAULT_COLOR_CODE = "000";

    // 000017：BucketName Download/Upload とリージョンを取得
    static {
        // REGION is read as an index into Regions.values(), so it must be a valid ordinal of that
        // enum or class initialization fails.
        HashMap<String, String> map = ServiceKey.getInstance().getServiceKeyAttrs("000017");
        if (map != null) {
            // バケット名（Download）
            bucketNameDownload = map.get("DL_NAME");
            // バケット名（Upload)
            bucketNameUpload = map.get("UL_NAME");
            // リージョン
            String region = map.get("REGION");
            // リージョンを選択します
            regions = Regions.values()[Utility.parseInt(region)];
        }
    }

    /**
     * Builds the key from license fields and downloads it, returning null when neither the
     * exact-color nor the default-color object can be fetched.
     */
    public static Bitmap getTopImage(LicenseInfo license) {
        String keyName = getDownloadKeyName(KeyNamePrefix.TopImage, license);
        return downloadS3Image(keyName);
    }

    public static Bitmap getIconImage(LicenseInfo license) {
        String keyName = getDownloadKeyName(KeyNamePrefix.IconImage, license);
        return downloadS3Image(keyName);
    }

    public static Bitmap getRemoteImage(LicenseInfo license) {
        String keyName = getDownloadKeyName(KeyNamePrefix.RemoteImage, license);
        return downloadS3Image(keyName);
    }

    /**
     * サンルーフ画像を取得
     *
     * @param license ライセンス情報
     * @return サンルーフ画像
     */
    public static Bitmap getSunroofImage(LicenseInfo license) {
        String keyName = getDownloadKeyName(KeyNamePrefix.SunroofImage, license);
        return downloadS3Image(keyName);
    }

    /**
     * Stores the bitmap under a time-stamped key and returns false rather than throwing on any
     * upload failure.
     */
    public static boolean saveSignatureImage(String iccId, int index, Bitmap bitmap) {
        String uploadKeyName = getUploadKeyName(KeyNamePrefix.TermsOfServiceConsentImage, iccId, index);
        return uploadS3Image(uploadKeyName, bitmap);
    }

    /**
     * ダウンロード処理
     *
     * @param keyNameDownload ダウンロード対象先
     * @return ダウンロードした画像
     */
    public static Bitmap downloadS3Image(String keyNameDownload) {
        try {
            // A new client is built on every call, so no connection state is shared between
            // downloads.
            BasicAWSCredentials myCredentials = new BasicAWSCredentials(AppMain.amazonS3accessKeyDownload, AppMain.amazonS3secretAccessKeyDownload);
            AmazonS3Client s3Client = new AmazonS3Client(myCredentials, Region.getRegion(regions));
            // Accepts a full path as well as a bare key: for example, "<bucket>/TopImage/X.png" is
            // cut to "TopImage/X.png" before the request.
            if (keyNameDownload.contains(bucketNameDownload)) {
                keyNameDownload = keyNameDownload.substring(keyNameDownload.indexOf(bucketNameDownload) + bucketNameDownload.length());
                if (keyNameDownload.startsWith("/"))
                    keyNameDownload = keyNameDownload.substring(1);
            }
            // The first attempt fetches the exact key; any failure, such as a missing object,
            // falls through to the default-color retry.
            try {
                GetObjectRequest getObjectRequest = new GetObjectRequest(bucketNameDownload, keyNameDownload);
                S3Object s3Object = s3Client.getObject(getObjectRequest);
                S3ObjectInputStream s3ObjectInputStream = s3Object.getObjectContent();
                Bitmap imgBitmap = BitmapFactory.decodeStream(s3ObjectInputStream);
                s3ObjectInputStream.close();
                return imgBitmap;
            } catch (Exception e) {
                //デフォルトのファイルをダウンロードするようにする。
                String fileExtension = keyNameDownload.substring(keyNameDownload.length() - 4);
                String fileName = keyNameDownload.substring(0, keyNameDownload.length() - 7) + DEFAULT_COLOR_CODE;

                keyNameDownload = fileName + fileExtension;
            }

            // Second and last attempt; a failure here yields null without logging.
            try {
                GetObjectRequest getObjectRequest = new GetObjectRequest(bucketNameDownload, keyNameDownload);
                S3Object s3Object = s3Client.getObject(getObjectRequest);
                S3ObjectInputStream s3ObjectInputStream = s3Object.getObjectContent();
                Bitmap imgBitmap = BitmapFactory.decodeStream(s3ObjectInputStream);
                s3ObjectInputStream.close();
                return imgBitmap;
            } catch (Exception e) {
                return null;
            }
        } catch (Exception e) {
            Log.e("AmazonS3Image Download", e.getMessage());
            return null;
        }
    }

    /**
     * ダウンロードファイルキー名
     * グレード無し：国コード_モデル_色コード.png
     * グレード有り：国コード_モデル_グレード_色コード.png
     *
     * @param keyNamePrefix キーのプレフィックス
     * @param license       ラインセンス情報
     * @return キー名
     */
    public static String getDownloadKeyName(String keyNamePrefix, LicenseInfo license) {
        String downloadKeyName;
        // A color code that is empty or not exactly three characters is replaced by the default,
        // which keeps the fixed-length suffix that the download fallback expects.
        String colorCode = license.getColorCode();
        if (TextUtils.isEmpty(colorCode) || colorCode.length() != 3) {
            // 色コード無しの場合は、デフォルトの色コードで実行
            colorCode = DEFAULT_COLOR_CODE;
        }
        // The grade is left out of the key when the grade is marked common or is null or empty,
        // giving country_model_color.png instead of country_model_grade_color.png.
        if (license.isGradeCommon() || license.getGrade() == null || license.getGrade().equals("")) { //３桁色コード
            downloadKeyName = String.format("%s_%s_%s.png", license.getCountryCode(), license.getDispatchModel(), colorCode);
        } else {
            downloadKeyName = String.format("%s_%s_%s_%s.png", license.getCountryCode(), license.getDispatchModel(), license.getGrade(), colorCode);
        }
        // With a prefix the key becomes "prefix/name.png"; without one, the bare file name is
        // used.
        if (TextUtils.isEmpty(keyNamePrefix)) {
            return downloadKeyName;
        } else {
            return String.format("%s/%s", keyNamePrefix, downloadKeyName);
        }
    }

    /**
     * アップロード処理
     *
     * @param keyNameUpload アップロード先
     * @param bitmap        アップロードイメージビットマップ
     */
    private static boolean uploadS3Image(String keyNameUpload, Bitmap bitmap) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument has no effect and the uploaded bytes are
            // the full image.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, baos);
            InputStream is = new ByteArrayInputStream(baos.toByteArray());

            // For a ByteArrayInputStream, available() equals the whole array length, so this is
            // the exact content length S3 needs for the stream.
            int bytes = is.available();
            BasicAWSCredentials mCredentials = new BasicAWSCredentials(AppMain.amazonS3accessKeyUpload, AppMain.amazonS3secretAccessKeyUpload);
            AmazonS3Client mS3Client = new AmazonS3Client(mCredentials, Region.getRegion(regions));

            ObjectMetadata metadata = new ObjectMetadata();
            metadata.setContentLength(bytes);
            PutObjectRequest por = new PutObjectRequest(bucketNameUpload, keyNameUpload, is, metadata);
            mS3Client.putObject(por);
            return true;
        } catch (Exception e) {
            Log.e("AmazonS3Image Upload", e.getMessage());
            return false;
        }
    }

    /**
     * アップロードファイルキー名
     *
     * @param keyNamePrefix キーのプレフィックス
     * @param iccId         ICCID
     * @param index         2桁で付与される番号
     * @return キー名
     */
    private static String getUploadKeyName(String keyNamePrefix, String iccId, int index) {
        String uploadKeyName;

        // The timestamp uses device local time to the second, so two uploads for the same ICCID
        // and index within one second get the same key.
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        Calendar cal = Calendar.getInstance();
        String loginId = AppMain.getLoginId();
        // The login ID is appended only when one exists; otherwise the key is just
        // iccId_timestamp.png.
        if (TextUtils.isEmpty(loginId)) {
            uploadKeyName = String.format("%s_%s.png", iccId, df.format(cal.getTime()));
        } else {
            uploadKeyName = String.format("%s_%s_%s.png", iccId, df.format(cal.getTime()), loginId);
        }
        if (TextUtils.isEmpty(keyNamePrefix)) {
            // The index is zero-padded to two digits with Locale.US so the digits stay ASCII:
            // index 3 gives "03/<iccId>_<yyyyMMddHHmmss>.png".
            return String.format(Locale.US, "%02d/%s", index, uploadKeyName);
        } else {
            return String.format(Locale.US, "%s/%02d/%s", keyNamePrefix, index, uploadKeyName);
        }
    }
}

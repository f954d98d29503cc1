/*
 * Checks how AmazonS3ImageManager builds object keys from a car's licence attributes, downloads
 * top and sunroof images by colour, and uploads a signature bitmap; the upload case reads the
 * stored object back with its own S3 client.
 */
package th.co.fenrano.smartGBOOK.launcher.blob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import th.co.fenrano.smartGBOOK.launcher.AppMain;
import th.co.fenrano.smartGBOOK.launcher.net.LicenseInfo;

/** Car images and signatures through the S3 stand-in (stubs/run.sh). */
@RunWith(RobolectricTestRunner.class)
public class AmazonS3ImageManagerTest {

    /**
     * Country and display model are fixed, so only colour and grade change the key.
     */
    private static LicenseInfo car(String colorCode, String grade, String gradeCommon) {
        Map<String, String> attrs = new HashMap<>();
        attrs.put("CLR_CD", colorCode);
        attrs.put("GRD", grade);
        attrs.put("GRD_CMN", gradeCommon);
        attrs.put("CNTRY_CD", "ARE");
        attrs.put("DSP_MDL", "M");
        return new LicenseInfo(attrs);
    }

    @Test
    public void keyNamesCarryTheGradeUnlessCommonAndAThreeCharacterColour() {
        // The grade is part of the key when the common flag is "0" and left out when it is "1".
        assertEquals("TopImage/ARE_M_G_1F7.png", AmazonS3ImageManager.getDownloadKeyName("TopImage", car("1F7", "G", "0")));
        assertEquals("TopImage/ARE_M_1F7.png", AmazonS3ImageManager.getDownloadKeyName("TopImage", car("1F7", "G", "1")));
        // An empty folder drops the prefix and slash, an empty grade is left out, and the
        // two-character colour "1F" becomes "000".
        assertEquals("ARE_M_000.png", AmazonS3ImageManager.getDownloadKeyName("", car("1F", "", "0")));
    }

    @Test
    public void imagesComeByColourWithTheDefaultColourFallback() {
        // Colour 1F7 has its own 4 by 3 image, while 040 falls back to the 2-pixel-wide default;
        // no sunroof image exists for 1F7, giving null.
        Bitmap red = AmazonS3ImageManager.getTopImage(car("1F7", null, "1"));
        assertEquals(4, red.getWidth());
        assertEquals(3, red.getHeight());
        Bitmap fallback = AmazonS3ImageManager.getTopImage(car("040", "G", "1"));
        assertEquals(2, fallback.getWidth());
        assertNull(AmazonS3ImageManager.getSunroofImage(car("1F7", null, "1")));
    }

    @Test
    public void signaturesAreUploadedAsPngUnderPrefixIndexAndLoginId() {
        AppMain.setLoginId("U0001");
        Bitmap signature = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        signature.eraseColor(Color.BLUE);
        // The key has only second resolution, so the start is cut down to a whole second and the
        // loop tries every second up to the end.
        long before = System.currentTimeMillis() / 1000 * 1000;
        assertTrue(AmazonS3ImageManager.saveSignatureImage("8997", 3, signature));
        long after = System.currentTimeMillis();

        // the key holds the local time of the upload, to the second
        AmazonS3Client s3 = new AmazonS3Client(new BasicAWSCredentials(AppMain.amazonS3accessKeyUpload, AppMain.amazonS3secretAccessKeyUpload),
                Region.getRegion(Regions.ME_SOUTH_1));
        Bitmap read = null;
        for (long time = before; read == null && time <= after; time += 1000) {
            // The time is formatted in the default time zone and the index 3 is padded to "03",
            // giving keys like TermsOfServiceConsentImage/03/8997_<time>_U0001.png.
            String key = "TermsOfServiceConsentImage/03/8997_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time)) + "_U0001.png";
            if (s3.doesObjectExist("signatures", key)) {
                read = BitmapFactory.decodeStream(s3.getObject("signatures", key).getObjectContent());
            }
        }
        assertEquals(3, read.getWidth());
        // A blue pixel read back shows the bitmap came back unchanged through the PNG upload.
        assertEquals(Color.BLUE, read.getPixel(1, 1));
    }
}

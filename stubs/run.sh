#!/usr/bin/env bash
# Starts the stand-ins on 127.0.0.1, runs the command given (e.g. mvn -B test), then stops them:
#  - StubServer.java: the telematics server (sign-in, My Route, DCM service cancellation) on port
#    18081 with the data of data.xml (the app's assets/settings.properties points at it);
#  - s3proxy (org.gaul:s3proxy 4.1.0, a served S3-compatible server) on https://127.0.0.1:4580, its
#    buckets in stubs/run/s3, filled from stubs/s3 at each start; regions.xml points the AWS SDK at it.
#    Its TLS key store (stubs/run/s3.p12, also the tests' trust store) is made here, never committed.
set -euo pipefail
cd "$(dirname "$0")/.."
R=stubs/run
mkdir -p $R
if [ ! -f $R/s3proxy.jar ]; then
  mvn -B -q dependency:copy -Dartifact=org.gaul:s3proxy:4.1.0:jar:jar-with-dependencies -DoutputDirectory=$R
  mv $R/s3proxy-4.1.0-jar-with-dependencies.jar $R/s3proxy.jar
fi
if [ ! -f $R/s3.p12 ]; then
  keytool -genkeypair -alias s3 -keyalg RSA -dname CN=127.0.0.1 -ext SAN=ip:127.0.0.1 -validity 3650 \
    -storetype PKCS12 -keystore $R/s3.p12 -storepass stand-in -keypass stand-in
fi
rm -rf $R/s3 && mkdir -p $R/s3/signatures && cp -r stubs/s3/. $R/s3/
cat > $R/s3proxy.conf <<CONF
s3proxy.secure-endpoint=https://127.0.0.1:4580
s3proxy.keystore-path=$R/s3.p12
s3proxy.keystore-password=stand-in
s3proxy.authorization=none
jclouds.provider=filesystem
jclouds.filesystem.basedir=$R/s3
jclouds.identity=unused
jclouds.credential=unused
CONF
java -jar $R/s3proxy.jar --properties $R/s3proxy.conf > $R/s3proxy.log 2>&1 &
S3=$!
java stubs/StubServer.java 18081 stubs/data.xml > $R/stub.log 2>&1 &
STUB=$!
trap 'kill $S3 $STUB 2>/dev/null || true' EXIT
for port in 4580 18081; do
  for i in $(seq 60); do
    (echo > /dev/tcp/127.0.0.1/$port) 2>/dev/null && break
    sleep 1
  done
done
# the ports may belong to an old server: ours must be alive
kill -0 $S3 && kill -0 $STUB || { echo "a stand-in did not start: see $R/*.log"; exit 1; }
"$@"

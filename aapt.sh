#!/bin/sh
# Run by Maven in generate-sources, from the project directory. Needs the Debian packages aapt,
# android-framework-res and unzip. target/aars.txt and target/test-aars.txt list (':'-separated)
# the app's and the test-only AARs, as maven-dependency-plugin resolved them. This script puts each
# AAR's classes.jar on the class path (unpacked into target/classes resp. target/test-classes) and
# compiles the app's res/ and assets/ with every AAR's res/ into target/resources.ap_ (read by
# Robolectric) and R.java for the app and for each library package (target/generated-sources/r).
set -eu
T=target
if [ -f $T/resources.ap_ ] && [ -z "$(find aapt.sh src/main/res src/main/assets src/main/AndroidManifest.xml \
     $T/aars.txt $T/test-aars.txt -newer $T/resources.ap_)" ]; then
  echo "aapt.sh: resources up to date"; exit 0
fi
rm -rf $T/aar $T/generated-sources/r $T/resources.ap_
mkdir -p $T/aar $T/generated-sources/r $T/classes $T/test-classes
S=""; P=""
for a in $(tr ':' ' ' < $T/aars.txt); do
  d=$T/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi
  done
  if [ -d "$d/res" ]; then S="$S -S $d/res"; fi
  if [ -s "$d/R.txt" ]; then  # the library's code uses an R class of its own package
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
for a in $(tr ':' ' ' < $T/test-aars.txt); do
  unzip -qo "$a" classes.jar -d $T/aar/test
  unzip -qo $T/aar/test/classes.jar -d $T/test-classes
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${P#:}" \
  -J $T/generated-sources/r -F $T/resources.ap_

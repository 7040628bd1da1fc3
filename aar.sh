#!/bin/bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin
# copied every AAR dependency to target/aars/. Maven puts no AAR on a class path, so:
#   1. each AAR is unzipped to target/aar/<name>/; its classes.jar and libs/*.jar are
#      unzipped into target/classes, which javac, kotlinc and surefire all have on the class path;
#   2. the app's res and every AAR's res are linked by Debian's aapt2 (framework API 29) into
#      one resource APK, target/resources.ap_, with R.java for the app package and for every
#      AAR package that has resources, in target/generated-sources/r;
#   3. target/classes/com/android/tools/test_config.properties tells Robolectric where the
#      APK and the manifest are (the file the Android Gradle plugin writes for unit tests).
set -euo pipefail
cd "$(dirname "$0")"
T=${1:-$PWD/target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt2 >/dev/null && [ -f $FRAMEWORK ] || {
  echo "aar.sh: needs Debian's aapt and framework-res: apt-get install -y aapt android-framework-res" >&2; exit 1; }
PKG=$(grep -o 'package="[^"]*"' src/main/AndroidManifest.xml | head -1 | cut -d'"' -f2)

STAMP=$T/classes/com/android/tools/test_config.properties   # written last
if [ -f $STAMP ] && [ -d $T/generated-sources/r ] && \
   [ -z "$(find pom.xml aar.sh src/main/AndroidManifest.xml src/main/res $T/aars -newer $STAMP | head -1)" ]; then
  echo "aar.sh: up to date"; exit 0
fi

# start target/classes afresh so no class of a replaced AAR version lingers (kotlinc and javac
# recompile everything anyway once maven-status is gone)
rm -rf $T/aar $T/flat $T/generated-sources/r $T/classes $T/maven-status
mkdir -p $T/aar $T/flat $T/classes $T/generated-sources/r
overlays=(); pkgs=()
for aar in $T/aars/*.aar; do
  n=$(basename "$aar" .aar); d=$T/aar/$n
  unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d $T/classes
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o $T/flat/$n.zip
    overlays+=(-R $T/flat/$n.zip)
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
aapt2 compile --dir src/main/res -o $T/flat/app.zip

# Libraries first, the app's res last: a later -R overrides an earlier one.
extra=$(IFS=:; echo "${pkgs[*]}")
aapt2 link -I $FRAMEWORK --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  "${overlays[@]}" -R $T/flat/app.zip \
  --java $T/generated-sources/r ${extra:+--extra-packages "$extra"} -o $T/resources.ap_

# aapt2's R.java is ~80% javadoc; dropping it cuts javac/kotlinc time
find $T/generated-sources/r -name R.java -exec perl -0pi -e 's#/\*.*?\*/##gs; s#\n\s*\n#\n#g' {} +

mkdir -p $T/classes/com/android/tools
cat > $STAMP <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
EOF
echo "aar.sh: ${#pkgs[@]} AARs with res linked, R for $PKG${extra:+:$extra}" | cut -c1-300

#!/bin/sh
# Called by Maven (exec-maven-plugin, phase generate-sources):
#   sh android-res.sh <basedir> <target dir> <main AARs, ':'-separated, Maven order> <test-only AARs>
# 1. unpacks every AAR, puts its classes.jar (+ libs/*.jar) into target/classes (test AARs: target/test-classes)
# 2. patches aapt2-era library XML so that aapt v1 accepts it
# 3. runs aapt v1: R.java for the app + every library package with res/, and the resource APK (app.ap_)
# 4. writes com/android/tools/test_config.properties for Robolectric (binary resources mode)
# Before that it builds the database asset invoice.sqlite from src/main/sql/invoice.sql (sqlite3).
set -eu
B=$1 T=$2 MAIN=$3 TEST=$4
FW=/usr/share/android-framework-res/framework-res.apk   # API 29 framework (Debian android-framework-res)
PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$B/src/main/AndroidManifest.xml" | head -1)

rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

unpack() {  # <aar> <dir> <classes output dir>
  unzip -qo "$1" -d "$2"
  for j in "$2/classes.jar" "$2"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$3"
  done
  return 0
}

mkdir -p "$T/generated-assets"
rm -f "$T/generated-assets/invoice.sqlite"
sqlite3 -bail "$T/generated-assets/invoice.sqlite" < "$B/src/main/sql/invoice.sql"

RES="" ASSETS="-A:$T/generated-assets" PKGS="" n=0
[ -d "$B/src/main/assets" ] && ASSETS="$ASSETS:-A:$B/src/main/assets"
IFS=:
for aar in $MAIN; do
  n=$((n + 1)); d="$T/aar/$n-$(basename "$aar" .aar)"
  unpack "$aar" "$d" "$T/classes"
  if [ -d "$d/res" ]; then
    RES="$RES:-S:$d/res"      # Maven order = overlay priority (first -S wins)
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
  [ -d "$d/assets" ] && ASSETS="$ASSETS:-A:$d/assets"
done
for aar in $TEST; do
  n=$((n + 1)); unpack "$aar" "$T/aar/$n-$(basename "$aar" .aar)" "$T/test-classes"
done

# aapt v1 vs. AARs built with aapt2:
#  - <id name="x"/>                       -> <item type="id" name="x"/>
#  - <attr name="android:foo" format=".."/> inside declare-styleable -> drop format (else "already defined")
#  - forward references "@id/x" in layouts -> "@+id/x"
find "$T/aar" -path '*/res/values*/*.xml' -exec sed -i -E \
  -e 's/<id name=/<item type="id" name=/g' \
  -e 's/(<attr[^>]*) format="[^"]*"([^>]*name="android:)/\1\2/g' \
  -e 's/(<attr[^>]*name="android:[^"]*"[^>]*) format="[^"]*"/\1/g' {} +
find "$T/aar" -path '*/res/*.xml' ! -path '*/res/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +

# shellcheck disable=SC2086   (IFS=: splits $RES / $ASSETS into separate arguments)
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" ${RES#:} ${ASSETS#:} \
  -I "$FW" --extra-packages "${PKGS#:}" \
  -J "$T/generated-sources/r" -F "$T/app.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=$PKG
EOF

#!/bin/bash
# Unpacks the support library AARs onto the class path and has Debian's aapt write R and the resource
# package that Robolectric reads.
set -e
cd "$(dirname "$0")"
base="$(pwd)"
mkdir -p target/classes target/test-classes/com/android/tools target/generated-sources/r
for aar in target/aar/*.aar; do
	[ -f "$aar" ] || continue
	unzip -p "$aar" classes.jar > target/aar-classes.jar
	unzip -qo target/aar-classes.jar -d target/classes -x 'META-INF/*'
done
rm -f target/aar-classes.jar
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
	-F target/resources.ap_ --auto-add-overlay
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$base/target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.ixvozo.wifiassist
PROPS

#!/usr/bin/env bash
# Unpacks each AAR that the build copied into target/aars: its classes go onto the class path (the
# test-only ones onto the test class path), its res/ to aapt. Then makes R.java and the resource
# package (.ap_) with Debian's aapt and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
out=target
framework=/usr/share/android-framework-res/framework-res.apk
res=(-S src/main/res)
packages=com.renrafen.lib.weatherdata
for file in "$out"/aars/*.aar; do
  aar=${file%.aar}
  classes=$out/classes
  case "$aar" in */androidx.test-*) classes=$out/test-classes ;; esac
  [ -d "$aar" ] || unzip -q "$file" -d "$aar"
  mkdir -p "$classes" && unzip -q -o "$aar/classes.jar" -d "$classes" -x 'META-INF/*'
  [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && res+=(-S "$aar/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=":$pkg"
done
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets -I "$framework" \
  -J "$out/generated-sources/r" --extra-packages "$packages" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.renrafen.app.aqi
PROPS

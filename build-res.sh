#!/bin/bash
# Run by Maven in generate-sources, after dependency:copy-dependencies has put the
# AARs into target/aar/compile (res + classes) and target/aar/test (classes only).
set -euo pipefail
cd "$1"; B=$PWD; T=$B/target
rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/aar/x" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

res=(); pkgs=()
for aar in "$T"/aar/compile/*.aar; do
  d=$T/aar/x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  # a library whose code uses R (non-empty R.txt) needs an R class in its own package
  [ -s "$d/R.txt" ] && pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
for aar in "$T"/aar/test/*.aar; do   # e.g. androidx.test:monitor, pulled in by robolectric
  unzip -p "$aar" classes.jar > "$T/aar/x/tmp.jar" && unzip -qo "$T/aar/x/tmp.jar" -d "$T/test-classes"
done

# aapt -m writes Manifest.java beside R.java when the manifest declares permissions; the app commits its own
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$B/src/main/res" "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
rm -f "$T/generated-sources/r/com/lorvilio/dguard_android/Manifest.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_resources=$B/src/main/res
android_merged_assets=$B/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.lorvilio.dguard_android
PROPS

#!/bin/bash
# Unpacks the AARs that Maven copied (classes onto the class path, res/ and manifest for aapt),
# then has Debian's aapt make R and the resource package that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-unpacked && mkdir -p $T/aar-unpacked $T/aar-classes $T/classes $T/test-aar-classes $T/generated-sources/r
unpack() { # aar, class dir
  local name; name=$(basename "$1" .aar)
  local dir=$T/aar-unpacked/$name
  mkdir -p "$dir"
  unzip -qo "$1" 'classes.jar' 'AndroidManifest.xml' 'res/*' -d "$dir" 2>/dev/null || true
  [ -f "$dir/classes.jar" ] && { unzip -qo "$dir/classes.jar" -x "META-INF/*" -d "$2" || [ $? -eq 11 ]; }
  return 0
}
rm -rf $T/aar-classes
for a in $T/aars/*.aar; do unpack "$a" $T/aar-classes; done
cp -r $T/aar-classes/. $T/classes/
for a in $T/test-aars/*.aar; do [ -e "$a" ] && unpack "$a" $T/test-aar-classes; done
S_ARGS=(-S src/main/res)
PKGS=()
for d in $T/aar-unpacked/*/; do
  case "$d" in *androidx.*) continue;; esac  # their attrs clash with the support library's
  [ -d "$d/res" ] && S_ARGS+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS+=("$p")
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
A_ARGS=(); [ -d src/main/assets ] && A_ARGS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S_ARGS[@]}" "${A_ARGS[@]}" \
  --extra-packages "$EXTRA" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
# aapt writes no folder entries, and Robolectric's AssetManager (CppApkAssets.ForEachFile) lists
# a folder only from such an entry: list("desc_ECU") gave the files below it, not the folder.
# jar adds the assets again with an entry for each folder (stored, as aapt stores most assets).
[ -d src/main/assets ] && jar -u -M -0 -f $T/resources.ap_ -C src/main assets
# the two library R classes of the tree keep their fixed numbers
rm -rf $T/generated-sources/r/com/galtania
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.selletra.pro
PROPS

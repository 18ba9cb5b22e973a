#!/usr/bin/env bash
# Android part of the Maven build: puts each AAR's classes on the class paths and links the
# resources with Debian's aapt2 (R classes for the app's libraries, resources.ap_ for Robolectric).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target; FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/res $T/generated-sources/aapt; mkdir -p $T/aar $T/res $T/classes $T/test-classes $T/generated-sources/aapt
packages=(); libs=()
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in $T/aars/$scope/*.aar; do
    name=$(basename "$aar" .aar); dir=$T/aar/$name
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
    [ $scope = test ] && continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      [ -f "$dir/res/values/values.xml" ] && sed -i '/android:lStar/d' "$dir/res/values/values.xml"
      aapt2 compile --dir "$dir/res" -o $T/res/$name.zip
      libs+=(-R $T/res/$name.zip)
    fi
  done
done
aapt2 compile --dir src/main/res -o $T/res/app.zip
aapt2 link -o $T/resources.ap_ -I $FRAMEWORK --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  --java $T/generated-sources/aapt --extra-packages "$(IFS=:; echo "${packages[*]}")" "${libs[@]}" $T/res/app.zip
# the app's own R stays the committed src/main/java/co/selmevia/owner/R.java (res/values/public.xml keeps its ids)
rm -f $T/generated-sources/aapt/co/selmevia/owner/R.java
mkdir -p $T/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=co.selmevia.owner\n' \
  "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties

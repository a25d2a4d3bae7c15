#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, makes R with Debian's aapt and puts the
# libraries' classes in target/classes. Called by pom.xml in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
stamp=$T/android-res.stamp
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
root=$(pwd)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.lanvitix.jb_clube\n' \
  "$root/src/main/AndroidManifest.xml" "$root/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
newer=$(find src/main/AndroidManifest.xml src/main/res $T/aars build/android-res.sh -newer "$stamp" 2>/dev/null | head -1 || true)
if [ -f "$stamp" ] && [ -z "$newer" ] && [ -f $T/resources.ap_ ]; then exit 0; fi
res=() pkgs=()
for aar in $T/aars/*/*.aar; do
  d=${aar%.aar}.x
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's/<id name=/<item type="id" name=/g' \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's/="@id\//="@+id\//g' {} +
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d $T/classes
    done
  fi
  if ls -d "$d"/res/values* >/dev/null 2>&1; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" -S src/main/res "${res[@]}" \
  "${assets[@]}" --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
touch "$stamp"

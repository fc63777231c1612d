#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (their classes into target/classes, the test ones into
# target/test-classes), runs Debian's aapt over src/main/res, src/main/assets and the AARs' resources to make the R
# classes and the binary resources, and tells Robolectric where those are (test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=${BUILD_DIR:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/aar/x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

res_args=(-S src/main/res)
packages=(com.talrizo.core)
for aar in "$T"/aar/main/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/x/$name"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$T/classes"
    unzip -q -o "$dir/classes.jar" -d "$T/aar-classes"   # for build/whole-tree.sh
  fi
  if [ -d "$dir/res" ]; then
    # this aapt takes <item type="id" name="x"/> where newer AARs write <id name="x"/>
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
for aar in "$T"/aar/test/*.aar; do
  name=$(basename "$aar")
  [ -f "$T/aar/main/$name" ] && continue
  dir="$T/aar/x/test-${name%.aar}"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/test-classes"
done

assets=()
# this aapt refuses asset names that are not ASCII (the voice clips audio/点.mp3, 十.mp3 ...): it skips them (its
# default ignore pattern plus their names), and they are added to the package after it, stored as it stores media
ignore='!.svn:!.git:!.ds_store:!*.scc:.*:<dir>_*:!CVS:!thumbs.db:!picasa.ini:!*~'
[ -d src/main/assets ] && assets=(-A src/main/assets --ignore-assets "$ignore$(cd src/main/assets && LC_ALL=C find . -type f -name '*[! -~]*' -printf ':%f')")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
[ -d src/main/assets ] && (apk=$(cd "$T" && pwd)/resources.ap_ && cd src/main && python3 - "$apk" <<'PY'
import os, sys, zipfile
with zipfile.ZipFile(sys.argv[1], "a") as apk:
    for root, _, files in os.walk("assets"):
        for name in files:
            path = os.path.join(root, name)
            if not path.isascii():
                apk.write(path, path, zipfile.ZIP_STORED)
PY
)

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$T" && pwd)/resources.ap_
android_custom_package=com.valnovio.talrizo
PROPS

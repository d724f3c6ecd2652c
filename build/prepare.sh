#!/usr/bin/env bash
# Copies src/main/java and stubs/ to target/src less the first-commit files that the pom still
# leaves out (its excluded.sources, the first argument), then unpacks the AARs that Maven copied to target/aar, puts each classes.jar on the class path
# (target/classes) and links src/main/res with every AAR's res/ through Debian's aapt: R.java for
# each R package under target/generated-sources/r, and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."; export LC_ALL=C
T=${BUILD_DIR:-target}
rm -rf $T/src && mkdir -p $T/src && cp -r src/main/java/. $T/src/
[ -d stubs ] && cp -r stubs/. $T/src/
for f in ${1:-}; do rm -f "$T/src/$f"; done
mkdir -p $T/aar-x $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
resdirs=() ; pkgs=(com.rr.walk com.base.common com.weldeza.module.walk com.weldeza.module.task com.weldeza.rr.module.mine com.weldeza.gs com.weldeza.setting)
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar); dir=$T/aar-x/$name
  if [ ! -d "$dir" ]; then mkdir -p "$dir" && unzip -qqo "$aar" -d "$dir"; fi
  [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
  [ -f "$dir/classes.jar" ] && { unzip -qqo "$dir/classes.jar" 'META-INF/*.kotlin_module' -d $T/classes 2>/dev/null || true; }
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d $T/classes -x 'META-INF/*'; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then resdirs+=(-S "$dir/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx com.rr.walk | paste -sd: -)
aapt package -f -m --auto-add-overlay --non-constant-id -J $T/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_custom_package=com.rr.walk
P

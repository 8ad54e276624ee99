#!/usr/bin/env bash
# Puts the AARs (copied into target/ by the dependency plugin) on the class paths
# and makes R for the app and for each library package with Debian's aapt.
set -euo pipefail
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
res=()
packages=()
for a in $t/aar/*.aar $t/test-aar/*.aar; do
  d=${a%.aar}
  classes=$t/classes
  [[ $a == $t/test-aar/* ]] && classes=$t/test-classes
  rm -rf "$d" && unzip -qo "$a" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $classes -x 'META-INF/*'
  done
  [ $classes = $t/classes ] || continue
  [ -d "$d/res" ] && res+=(-S "$d/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $t/generated-sources/r -F $t/resources.ap_

#!/usr/bin/env bash
# Unpacks the support AARs (classes onto the class paths) and makes R for the app and for every
# library package with Debian's aapt. Run by Maven (generate-sources) from the project folder.
set -euo pipefail
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/aarx
res=(-S src/main/res)
pkgs=()
for kind in main test; do
  for aar in $t/aar/$kind/*.aar; do
    [ -e "$aar" ] || continue
    d=$t/aarx/$kind/$(basename "$aar" .aar)
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    out=$t/classes; [ $kind = test ] && out=$t/test-classes
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -e "$jar" ] && unzip -qo "$jar" -d $out -x 'META-INF/*'; done
    if [ $kind = main ]; then
      [ -d "$d/res" ] && res+=(-S "$d/res")
      pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$extra" "${res[@]}"

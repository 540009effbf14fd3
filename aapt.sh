#!/bin/sh
# Links the app's and the AARs' resources with Debian's aapt, writes the R classes and the resource
# package that Robolectric loads, and puts each AAR's classes on the class path (target/classes).
# Run by Maven in generate-sources, after the AARs are copied to target/aars.
set -e
FRAMEWORK="${1:-/usr/share/android-framework-res/framework-res.apk}"
T=target
mkdir -p $T/generated-sources/r $T/classes
RES=""
PKGS="com.quaviro.sdk"
for a in $T/aars/*.aar; do
  d="${a%.aar}"
  rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "../$(basename "$a")")
  if [ -d "$d/res" ]; then
    # aapt 1 knows no <id name=".."/> shorthand.
    find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i 's#<id name=#<item type="id" name=#g' {} +
    RES="$RES -S $d/res"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if [ -n "$pkg" ]; then PKGS="$PKGS:$pkg"; fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd $T/classes && jar xf "../../$j"); fi
  done
done
rm -rf $T/classes/META-INF
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res $RES -A src/main/assets \
  -I "$FRAMEWORK" -J $T/generated-sources/r \
  --custom-package com.ralvarel.dfh3 --extra-packages "$PKGS" \
  -F $T/resources.ap_

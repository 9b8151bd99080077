#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes into target/classes, and links
# the app's resources with theirs through aapt v1: R for com.obbelix.guest, com.rexpq.guest,
# rex.ibaselibrary and each AAR's package, and the resource table target/guest.ap_ that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r
res=(-S src/main/res)
pkgs=com.rexpq.guest:rex.ibaselibrary
for f in $T/aars/*.aar; do
  n=$(basename "$f" .aar); n=${n%-*}
  d=$T/aar/$n
  unzip -qo "$f" -d "$d"
  # androidx.test:monitor is for the tests alone: surefire puts it on their class path.
  [ "$n" = monitor ] && continue
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x META-INF/MANIFEST.MF
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" "${assets[@]}" \
  --custom-package com.obbelix.guest --extra-packages "$pkgs" \
  -J $T/generated-sources/r -F $T/guest.ap_

#!/usr/bin/env bash
# Android build step run by Maven (antrun, generate-sources), argument: the build directory.
# Unpacks the support libraries' AARs, puts their classes into the output, and runs Debian's aapt
# over src/main/res and the AARs' resources: it writes com.live.lcb.R and the libraries' R classes
# to generated-sources/r, and the resource table resources.ap_ that Robolectric loads.
# The tests' own AARs (aars-test, less those in aars) only give classes to test-classes.
set -euo pipefail
out=$1
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/aar"
res=(-S src/main/res)
pkgs=()
for aar in "$out"/aars/*.aar; do
  dir="$out/aar/$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  if [ -f "$dir/classes.jar" ]; then (cd "$out/classes" && jar xf "$dir/classes.jar"); fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
# AARs that only the tests use (Robolectric's androidx.test) go on the test class path.
mkdir -p "$out/test-classes"
for aar in "$out"/aars-test/*.aar; do
  [ -e "$out/aars/$(basename "$aar")" ] && continue
  dir="$out/aar/$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  if [ -f "$dir/classes.jar" ]; then (cd "$out/test-classes" && jar xf "$dir/classes.jar"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$out/generated-sources/r" -M src/main/AndroidManifest.xml \
  "${res[@]}" --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"

#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied: their classes go to the class path
# (androidx.test's to the tests'), their resources to one aapt run that makes R and the
# resources apk Robolectric loads.
set -e
T=target
ROOT=$(pwd)
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/tmp"
RES_ARGS=()
PACKAGES=()
for f in "$T"/aar-files/*.aar; do
    name=$(basename "$f" .aar)
    d="$T/aar/$name"
    mkdir -p "$d"
    (cd "$d" && jar xf "$ROOT/$f")
    dest="$T/classes"
    case "$name" in androidx.test.*) dest="$T/test-classes" ;; esac
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
        if [ -f "$j" ]; then (cd "$dest" && jar xf "$ROOT/$j"); fi
    done
    case "$name" in androidx.test.*) continue ;; esac
    [ -d "$d/res" ] && RES_ARGS+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    -S src/main/res "${RES_ARGS[@]}" \
    ${EXTRA:+--extra-packages "$EXTRA"}

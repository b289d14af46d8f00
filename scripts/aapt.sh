#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files, generates R with Debian's aapt from the
# app's and the AARs' resources, and unpacks the AARs' classes into target/classes, where javac
# and the tests find them (Maven puts no AAR on a class path).
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aars $t/generated-sources/r
mkdir -p $t/aars $t/classes $t/generated-sources/r
res_args=() packages=()
for f in $t/aar-files/*.aar; do
    d=$t/aars/$(basename "$f" .aar)
    unzip -q -o "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $t/classes
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res_args+=(-S "$d/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
(IFS=:; aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$framework" -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "${packages[*]}")
rm -rf $t/classes/META-INF

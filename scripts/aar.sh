#!/bin/bash
# Puts the classes of the AARs (copied to target/aar by maven-dependency-plugin) on the class
# path and links the app's resources with theirs: aapt writes R for com.torreren and for each
# library's package, and the resource package that Robolectric reads, with the libraries' assets.
set -e
cd "$(dirname "$0")/.."
out=target
mkdir -p $out/classes $out/generated-sources/r $out/assets
res=(-S src/main/res)
packages=()
for aar in $out/aar/*.aar; do
    dir=${aar%.aar}
    [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out/classes
    case "$dir" in *play-services*) continue ;; esac
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." $out/assets
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -A $out/assets \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J $out/generated-sources/r -F $out/resources.ap_

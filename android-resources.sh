#!/usr/bin/env bash
# Maven runs this in generate-sources: android-resources.sh TARGET_DIR FRAMEWORK_RES_APK
# It unpacks the AARs that maven-dependency-plugin listed (their jars into target/classes, or into
# target/test-classes for the AARs only the tests bring), links the app's resources with the AARs'
# by Debian's aapt into target/resources.ap_ and the app's R class, and writes one R class for each
# library package, holding only that library's fields with the ids aapt gave them.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")" && pwd)
aars=$target/aars
gen=$target/generated-sources/r
mkdir -p "$aars" "$gen/com/zenneno/tracker" "$target/classes" "$target/test-classes" "$target/r-txt" "$target/aapt"

# unpack AAR CLASSES_DIR: prints the folder the AAR was unpacked into
unpack() {
    local dir
    dir=$aars/$(echo "$1" | md5sum | cut -c1-8)-$(basename "$1" .aar)
    if [ ! -d "$dir" ]; then
        unzip -qqo "$1" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qqo "$jar" -d "$2"
    done
    echo "$dir"
}

main=$(tr ':' '\n' < "$target/aars-main.txt" | grep . || true)
res_args=(-S "$base/src/main/res")
dirs=()
for aar in $main; do
    dir=$(unpack "$aar" "$target/classes")
    dirs+=("$dir")
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done
for aar in $(tr ':' '\n' < "$target/aars-test.txt" | grep . || true); do
    case " $main " in *" $aar "*) ;; *) unpack "$aar" "$target/test-classes" > /dev/null ;; esac
done

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -A "$base/src/main/assets" -I "$framework" -J "$target/aapt" \
    --output-text-symbols "$target/r-txt" -F "$target/resources.ap_"
cp "$target/aapt/com/zenneno/tracker/R.java" "$gen/com/zenneno/tracker/R.java"

# Library code reads its own package's R: gather each package's R.txt lines.
rm -rf "$target/r-lib" && mkdir -p "$target/r-lib"
for dir in "${dirs[@]}"; do
    [ -f "$dir/R.txt" ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && cat "$dir/R.txt" >> "$target/r-lib/$pkg"
done
for list in "$target"/r-lib/*; do
    pkg=$(basename "$list")
    mkdir -p "$gen/${pkg//.//}"
    awk -v pkg="$pkg" '
        NR == FNR { key = $1 " " $2 " " $3; $1 = $2 = $3 = ""; full[key] = substr($0, 4); next }
        {
            key = $1 " " $2 " " $3
            if (!(key in full) || seen[key]++) next
            fields[$2] = fields[$2] "        public static " $1 " " $3 " = " full[key] ";\n"
        }
        END {
            print "package " pkg ";"
            print "public final class R {"
            for (type in fields) {
                print "    public static final class " type " {"
                printf "%s", fields[type]
                print "    }"
            }
            print "}"
        }' "$target/r-txt/R.txt" "$list" > "$gen/${pkg//.//}/R.java"
done

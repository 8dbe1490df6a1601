#!/usr/bin/env bash
# Compiles src/main/res with Debian's aapt into target/chain.ap_, the resource package that
# Robolectric loads, with every resource pinned to the id that src/main/.../R.java gives it.
# aapt's own R is not compiled: the R.java of the sources stays the R of the code.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
rjava=src/main/java/net/jalvovex/chain/R.java
res=target/res
rm -rf "$res" && mkdir -p "$res/values" target/test-classes/com/android/tools
cp -r src/main/res/. "$res/"

# type name id, for every resource in R.java
awk '/public static final class /{type=$5} /public static final int [A-Za-z_0-9]+=0x/{split($5,a,"[=;]"); print type, a[1], a[2]}' \
  "$rjava" > target/r-ids.txt

# names each values file defines, as "type name"
defined() {
  find "$res" -path "$res/values*" -name '*.xml' -exec cat {} + | tr '\n' ' ' | grep -oE '<[a-z-]+( type="[a-z]+")? name="[^"]+"' \
    | sed -E 's/<(string-array|integer-array|array)/<array/; s/<item type="([a-z]+)"/<\1/; s/<([a-z]+) name="([^"]+)"/\1 \2/'
  for d in "$res"/*/; do
    t=$(basename "$d"); t=${t%%-*}
    [ "$t" = values ] || ls "$d" | sed -E "s/\.(9\.png|[a-z]+)$//; s/^/$t /"
  done
}
defined | sort -u > target/r-defined.txt

{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  awk '$1=="id"{printf "  <item type=\"id\" name=\"%s\"/>\n", $2}' target/r-ids.txt
  awk 'NR==FNR{have[$1" "$2]=1; next} $1=="id" || have[$1" "$2]{printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", $1, $2, $3}' \
    target/r-defined.txt target/r-ids.txt
  echo '</resources>'
} > "$res/values/public.xml"

mkdir -p target/aapt-r
aapt package -f -M src/main/AndroidManifest.xml -S "$res" -I "$framework" -F target/chain.ap_ -J target/aapt-r

cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/chain.ap_
android_custom_package=net.jalvovex.chain
PROPS

#!/usr/bin/env bash
# Android step of a Maven-only build; exec-maven-plugin runs it in generate-sources.
#   android-res.sh <basedir> <build dir> <aar list>
# <aar list>: output of dependency:list (includeTypes=aar, outputAbsoluteArtifactFilename=true)
# Produces
#   target/classes/**        classes.jar (+ libs/*.jar) of each compile/runtime AAR, and the compiled R classes
#   target/test-classes/**   classes of each test-scope AAR (androidx.test:monitor, ...) + test_config.properties
#   target/android/          AndroidManifest.xml, resources.ap_ (aapt v1), R.txt, r-src/ (generated R.java)
set -euo pipefail
BASE=$(cd "$1" && pwd); OUT=$(cd "$2" && pwd); LIST=$3
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MIN_SDK=${ANDROID_MIN_SDK:-21}; TARGET_SDK=${ANDROID_TARGET_SDK:-35}
SRC=$BASE/src/main; AND=$OUT/android; EX=$OUT/aar-exploded; GEN=$AND/r-src
for t in aapt unzip javac; do command -v $t >/dev/null || { echo "android-res: $t missing (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }; done
[ -f "$FW" ] || { echo "android-res: $FW missing (apt-get install android-framework-res)" >&2; exit 1; }

# "groupId:artifactId:aar:version:scope:/abs/path.aar" (dependency:list keeps resolution order: dependents first)
AARS=$(sed -nE 's/^[[:space:]]*([^: ]+:[^: ]+:aar:[^: ]+:[a-z]+):([^ ]+\.aar).*$/\1 \2/p' "$LIST")

pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }
APP_PKG=$(pkg_of "$SRC/AndroidManifest.xml")
CONF=$OUT/test-classes/com/android/tools/test_config.properties

# Up-to-date check: resolved AARs + app manifest/res/assets + this script (mvn clean resets everything)
INPUTS=(); for i in "$SRC/AndroidManifest.xml" "$SRC/res" "$SRC/assets" "$BASE/stubs/res-symbols"; do [ -e "$i" ] && INPUTS+=("$i"); done
FP=$( { echo "$AARS"; cat "$0"; find "${INPUTS[@]}" -type f -printf '%p %s %T@\n' | sort; } | sha1sum)
if [ "$(cat "$AND/fingerprint" 2>/dev/null)" = "$FP" ] && [ -f "$CONF" ] && [ -f "$OUT/classes/${APP_PKG//.//}/R.class" ]; then
  echo "android-res: up to date"; exit 0; fi

rm -rf "$EX" "$AND"; mkdir -p "$EX" "$GEN" "$OUT/classes" "$(dirname "$CONF")"

# 1. explode AARs; Maven never puts an AAR on a class path, so unpack their classes into the output dirs
res=(); libs=()
while read -r coord aar; do
  [ -n "$coord" ] || continue
  IFS=: read -r g a _ v scope <<<"$coord"
  d=$EX/$g.$a-$v
  unzip -qo "$aar" -d "$d"
  dest=$OUT/classes; [ "$scope" = test ] && dest=$OUT/test-classes
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$dest"; done
  if [ -s "$d/R.txt" ]; then libs+=("$(pkg_of "$d/AndroidManifest.xml") $d/R.txt"); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")   # an old AAR with res but no R.txt gets an R with every symbol (like --extra-packages)
    [ -f "$d/R.txt" ] || libs+=("$(pkg_of "$d/AndroidManifest.xml") $AND/R.txt")
  fi
done <<<"$AARS"
rm -f "$OUT/classes/META-INF/MANIFEST.MF" "$OUT/test-classes/META-INF/MANIFEST.MF"

# 2. aapt v1 rejects AAPT2-only spellings found in AAR values:
#    <id name="x"/> (savedstate 1.1, lifecycle 2.3)  and  <attr format=".." name="android:x"/> (constraintlayout 2.1)
find "$EX" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr( format="[^"]*")? name="(android:[^"]+)"( format="[^"]*")?#<attr name="\2"#g' {} +
#    and cannot resolve a forward "@id/x" to an "@+id/x" later in the file (material 1.4 layouts):
#    declare every @+id of the app and the AARs up front, in a generated lowest-priority res dir
mkdir -p "$AND/res-ids/values"
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' "$SRC/res" "$EX"/*/res 2>/dev/null | sort -u | sed -E 's#@\+id/(.*)#  <item type="id" name="\1"/>#'
  echo '</resources>'; } > "$AND/res-ids/values/ids.xml"

# 3. merged manifest := the app's, plus <uses-sdk> if absent (Gradle normally injects it; Robolectric reads it)
if grep -q '<uses-sdk' "$SRC/AndroidManifest.xml"; then cp "$SRC/AndroidManifest.xml" "$AND/AndroidManifest.xml"
else sed "0,/<application/s//<uses-sdk android:minSdkVersion=\"$MIN_SDK\" android:targetSdkVersion=\"$TARGET_SDK\" \/>\n    <application/" \
       "$SRC/AndroidManifest.xml" > "$AND/AndroidManifest.xml"; fi

# 4. one aapt v1 run: app res first (highest priority), AAR res as overlays; R.java for the app, R.txt for all
appres=(); [ -d "$SRC/res" ] && appres=(-S "$SRC/res")
assets=(); [ -d "$SRC/assets" ] && assets=(-A "$SRC/assets")
aapt package -f --auto-add-overlay --no-version-vectors \
  -M "$AND/AndroidManifest.xml" -I "$FW" \
  "${appres[@]}" "${res[@]}" -S "$AND/res-ids" "${assets[@]}" \
  -m -J "$GEN" --output-text-symbols "$AND" \
  --min-sdk-version "$MIN_SDK" --target-sdk-version "$TARGET_SDK" \
  -F "$AND/resources.ap_"

# stand-ins' R symbols (stubs/res-symbols/<package>.txt, R.txt lines) get the same treatment as an AAR's R.txt
for s in "$BASE"/stubs/res-symbols/*.txt; do [ -f "$s" ] && libs+=("$(basename "$s" .txt) $s"); done

# 5. R of each library package = the symbols of its own R.txt with the app's final values (as AGP does);
#    far smaller than aapt --extra-packages, which copies the whole table into every package
for l in "${libs[@]}"; do
  set -- $l; p=$1; [ "$p" = "$APP_PKG" ] && continue
  f=$GEN/${p//.//}/R.java; [ -f "$f" ] && continue; mkdir -p "$(dirname "$f")"
  awk -v pkg="$p" '
    FNR==NR { k=$2" "$3; jt[k]=$1; v=$0; sub(/^[^ ]+ [^ ]+ [^ ]+ /,"",v); val[k]=v; next }
    { k=$2" "$3; if (!(k in val) || (k in done)) next; done[k]=1
      if (!($2 in body)) order[++n]=$2
      body[$2]=body[$2] "    public static final " jt[k] " " $3 " = " val[k] ";\n" }
    END { print "package " pkg ";\npublic final class R {"
          for (i=1;i<=n;i++) printf "  public static final class %s {\n%s  }\n", order[i], body[order[i]]
          print "}" }' "$AND/R.txt" "$2" > "$f"
done
javac -nowarn -encoding UTF-8 -d "$OUT/classes" $(find "$GEN" -name R.java)

# 6. kotlinx.android.synthetic.main.<layout>.* (Kotlin Android Extensions, gone since Kotlin 1.8): generate the
#    accessors. Type X! (platform, like KAE) via Class.cast; Fragment accessors give null when there is no view.
KAE=$OUT/generated-sources/kae; rm -rf "$KAE"
for lf in "$SRC"/res/layout*/*.xml; do
  [ -f "$lf" ] || continue; L=$(basename "$lf" .xml); d=$KAE/kotlinx/android/synthetic/main/$L; mkdir -p "$d/view"
  tr '\n\t' '  ' < "$lf" | grep -oE '<[A-Za-z][^>]*>' | sed -nE 's#^<([A-Za-z0-9_.]+)[^>]*android:id="@\+?id/([A-Za-z0-9_]+)".*#\1 \2#p' >> "$d/ids"
done
for d in "$KAE"/kotlinx/android/synthetic/main/*/; do
  [ -d "$d" ] || continue; L=$(basename "$d"); a=$d/$L.kt; v=$d/view/$L.kt
  printf '@file:Suppress("unused")\npackage kotlinx.android.synthetic.main.%s\n\n' "$L" > "$a"
  printf '@file:Suppress("unused")\npackage kotlinx.android.synthetic.main.%s.view\n\n' "$L" > "$v"
  sort -u -k2,2 "$d/ids" | while read -r tag id; do
    case $tag in fragment|include|merge) t=android.view.View ;; *.*) t=$tag ;;
      View|ViewStub|SurfaceView|TextureView) t=android.view.$tag ;; WebView) t=android.webkit.WebView ;; *) t=android.widget.$tag ;; esac
    c="$t::class.java.cast"; r="$APP_PKG.R.id.$id"
    echo "val android.app.Activity.$id get() = $c(findViewById<android.view.View>($r))" >> "$a"
    echo "val android.app.Dialog.$id get() = $c(findViewById<android.view.View>($r))" >> "$a"
    echo "val androidx.fragment.app.Fragment.$id get() = $c(view?.findViewById<android.view.View>($r))" >> "$a"
    echo "val android.view.View.$id get() = $c(findViewById<android.view.View>($r))" >> "$v"
  done; rm -f "$d/ids"
done

# 7. Robolectric binary-resources config (found on the test class path)
cat > "$CONF" <<EOF
android_merged_manifest=$AND/AndroidManifest.xml
android_resource_apk=$AND/resources.ap_
android_merged_assets=$SRC/assets
android_custom_package=$APP_PKG
EOF
echo "$FP" > "$AND/fingerprint"
echo "android-res: $(grep -c . <<<"$AARS") AARs, R for $APP_PKG + ${#libs[@]} library packages"

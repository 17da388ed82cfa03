# Unpacks the aars in target/aar onto target/classes, writes each library's R from its R.txt (one
# 0x7f id per type and name, in every package), and packs the resource apk for Robolectric.
set -e
cd target && rm -rf x r && mkdir -p classes r
for a in aar/*.aar; do
  n=x/$(basename $a .aar) && mkdir -p $n && unzip -qo $a classes.jar R.txt AndroidManifest.xml -d $n
  unzip -qo $n/classes.jar -d classes
done
awk 'function end() { if (o) { print "}}" > o; close(o) } }
FNR == 1 { end(); m = FILENAME; sub(/R.txt$/, "AndroidManifest.xml", m)
  while ((getline l < m) > 0) if (match(l, /package="[^"]*"/)) p = substr(l, RSTART + 9, RLENGTH - 10)
  close(m); o = "r/" p; gsub(/\./, "/", o); system("mkdir -p " o); o = o "/R.java"
  print "package " p "; public final class R {" > o; t = "" }
$2 != t { if (t) print "}" > o; t = $2; print "public static final class " t " {" > o }
$1 == "int[]" { v = $0; sub(/[^{]*/, "", v); print "public static int[] " $3 " = " v ";" > o; next }
$2 != "styleable" { k = $2 " " $3; if (!(k in id)) id[k] = sprintf("0x%x", 2130706432 + ++c); $4 = id[k] }
{ print "public static int " $3 " = " $4 ";" > o }
END { end() }' x/*/R.txt
javac -nowarn -d classes $(find r -name R.java)
aapt package -f -M ../src/main/AndroidManifest.xml -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F res.apk

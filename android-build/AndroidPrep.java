// AndroidPrep: a single-file Java program (run as `java AndroidPrep.java --opt value ...`, Java 11+, no
// dependencies) that does, for a Maven + Robolectric build with no Android SDK, what the Android Gradle
// plugin would do before javac:
//  1. unpacks every AAR that maven-dependency-plugin copied (--aars; --test-aars for test scope) into
//     <work>/aar/<name>/ and copies the contents of its classes.jar and libs/*.jar into --classes
//     (--test-classes), so javac, kotlinc and surefire find them with no class path configuration;
//  2. rewrites what Debian's aapt v1 (Android 10) cannot read in the libraries' and the app's res/:
//     <id name> tags, <macro>s, fractions in <dimen>, forward @id references, format= on android: attrs
//     in styleables, duplicate styleable attrs, folders for API levels above the framework's (-v30+), and
//     framework attrs newer than API 29 (android:lStar: dropped, the library R index kept, see below);
//  3. merges the libraries' manifests into the app's (components, meta-data, permissions, ${applicationId});
//  4. runs aapt: R.java for the app (final ids), a resource APK <work>/resources.ap_ with the assets, and
//     R.java for each library package holding just the symbols of that library's R.txt;
//  5. writes com/android/tools/test_config.properties (--test-config) for Robolectric's binary resources.
// Options: --aars --test-aars --classes --test-classes --manifest --res --assets --work --gen --test-config
//          --aapt (/usr/bin/aapt) --framework (/usr/share/android-framework-res/framework-res.apk)
//          --framework-api (29) --package --min-sdk --target-sdk --non-constant-id (false) --verbose (false)
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Static state is shared by every step. opt holds the parsed options, frameworkAttrs is filled
 * once in main before any resource or manifest fix reads it, and fixes counts each change for the
 * closing summary line.
 */
public class AndroidPrep {
  static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  /**
   * Maps an option name, with its leading dashes removed, to its value. A repeated option keeps
   * its first position but takes its last value.
   */
  static final Map<String, String> opt = new LinkedHashMap<>();
  /**
   * Holds framework attr names without the android: prefix. It stays null until readFrameworkAttrs
   * returns in main, so fixValues and fixNonValues must not run before that.
   */
  static Set<String> frameworkAttrs;
  static boolean verbose;
  static int fixes;

  public static void main(String[] args) throws Exception {
    // Arguments are read strictly as name/value pairs, and a trailing name without a value is
    // ignored. For example, `--res a --x` stores only res=a.
    for (int i = 0; i + 1 < args.length; i += 2) opt.put(args[i].replaceFirst("^--", ""), args[i + 1]);
    verbose = Boolean.parseBoolean(opt.getOrDefault("verbose", "false"));
    // path throws for a missing required option; optPath returns null so optional inputs can be
    // skipped.
    Path aars = path("aars"), work = path("work"), classes = path("classes");
    Path testAars = optPath("test-aars"), testClasses = optPath("test-classes");
    Path manifest = path("manifest"), res = path("res"), assets = optPath("assets");
    Path gen = path("gen"), testConfig = path("test-config");
    String aapt = opt.getOrDefault("aapt", "/usr/bin/aapt");
    String framework = opt.getOrDefault("framework", "/usr/share/android-framework-res/framework-res.apk");
    Files.createDirectories(work);

    List<Path> aarFiles = listAars(aars);
    List<Path> testAarFiles = testAars == null ? List.of() : listAars(testAars);
    Set<String> mainNames = aarFiles.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
    // A test AAR whose file name equals a main AAR's is dropped, so a library in both scopes is
    // unpacked once and its classes go only to --classes.
    testAarFiles = testAarFiles.stream().filter(p -> !mainNames.contains(p.getFileName().toString())).collect(Collectors.toList());

    // Up-to-date check: everything below depends only on these inputs.
    List<Path> inputs = new ArrayList<>(aarFiles);
    inputs.addAll(testAarFiles);
    inputs.add(manifest);
    String self = System.getProperty("jdk.launcher.sourcefile"); // this file, when run as `java AndroidPrep.java`
    // The script itself counts as an input, so editing it forces a full rerun.
    if (self != null) inputs.add(Paths.get(self));
    walkFiles(res, inputs);
    if (assets != null) walkFiles(assets, inputs);
    // Each input becomes one `path@number` line: AARs use their byte size and other files their
    // modification time. The whole argument list is appended, so changing any option also
    // invalidates the stamp.
    String stamp = inputs.stream().map(p -> p + "@" + (p.toString().endsWith(".aar") ? size(p) : mtime(p))).collect(Collectors.joining("\n"))
        + "\n" + String.join(" ", args);
    Path stampFile = work.resolve("inputs.stamp");
    Path apk = work.resolve("resources.ap_");
    // Skipping needs a matching stamp and every output present, including the marker file inside
    // --classes. Emptying the classes folder alone therefore triggers a rerun that extracts the
    // AAR classes again.
    if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp) && Files.exists(apk)
        && Files.exists(gen) && Files.exists(testConfig) && Files.exists(classes.resolve("META-INF/android-prep.stamp"))) {
      System.out.println("[android-prep] up to date");
      return;
    }

    // This runs only after the up-to-date check, so a skipped run never starts aapt.
    frameworkAttrs = readFrameworkAttrs(aapt, framework);

    // 1-3: unpack AARs, classes into the output folders, fix resources
    Path aarWork = work.resolve("aar");
    // Clearing the unpack area means each <work>/aar/<name> holds exactly one AAR's current
    // contents.
    deleteTree(aarWork);
    List<Path> resDirs = new ArrayList<>();
    Path mergedAssets = work.resolve("assets");
    deleteTree(mergedAssets);
    Files.createDirectories(mergedAssets);
    // The app's assets are copied first without overwrite, so on a name clash the app's file wins.
    // Among the libraries, the one sorting first by file name wins.
    if (assets != null && Files.isDirectory(assets)) copyTree(assets, mergedAssets, false);
    // classes of the AARs of the previous run go first (a library removed or upgraded leaves nothing behind)
    Path extractedList = work.resolve("extracted-classes.txt");
    if (Files.exists(extractedList))
      for (String f : Files.readAllLines(extractedList)) Files.deleteIfExists(Paths.get(f));
    List<String> extracted = new ArrayList<>();
    for (Path aar : aarFiles) {
      // Each AAR unpacks into a folder named after its file name without the extension.
      Path dir = aarWork.resolve(stripExt(aar));
      unzip(aar, dir);
      extractClasses(dir, classes, extracted);
      Path r = dir.resolve("res");
      if (Files.isDirectory(r)) resDirs.add(r);
      Path as = dir.resolve("assets");
      if (Files.isDirectory(as)) copyTree(as, mergedAssets, false);
    }
    for (Path aar : testAarFiles) {
      Path dir = aarWork.resolve(stripExt(aar));
      unzip(aar, dir);
      // Test AAR classes go to --test-classes, or to --classes when that option is absent. Their
      // res and assets are never used.
      extractClasses(dir, testClasses != null ? testClasses : classes, extracted);
    }
    // The list is saved before aapt runs, so the next run can remove these classes even if this
    // run fails later.
    Files.write(extractedList, extracted);
    Files.createDirectories(classes.resolve("META-INF"));
    // This marker is one of the outputs the up-to-date check requires.
    Files.writeString(classes.resolve("META-INF/android-prep.stamp"), "AAR classes extracted by AndroidPrep\n");

    // the app's own resources, copied so that the same fixes can be applied
    Path appRes = work.resolve("app-res");
    deleteTree(appRes);
    // The app's res is copied with overwrite, so the fixes below edit copies and never the
    // sources.
    if (Files.isDirectory(res)) copyTree(res, appRes, true);
    // The folder is created even without --res, because aapt always receives it as the first -S.
    Files.createDirectories(appRes);
    List<Path> allRes = new ArrayList<>(List.of(appRes));
    allRes.addAll(resDirs);
    // Dropping folders comes first so their macros and XML are neither collected nor fixed. All
    // macros are collected across every tree before any fix, because one tree may use a macro
    // defined in another.
    for (Path r : allRes) dropNewApiFolders(r);
    for (Path r : allRes) collectMacros(r);
    for (Path r : allRes) fixResTree(r);

    // a small manifest merger: the libraries' permissions, components and meta-data join the app's
    String appPackage = opt.getOrDefault("package", manifestPackage(manifest));
    Path merged = work.resolve("AndroidManifest.xml");
    List<Path> libManifests = new ArrayList<>();
    // Only main-scope AARs contribute manifests; test AARs never do.
    for (Path aar : aarFiles) {
      Path m = aarWork.resolve(stripExt(aar)).resolve("AndroidManifest.xml");
      if (Files.exists(m)) libManifests.add(m);
    }
    mergeManifests(manifest, libManifests, appPackage, merged);

    // 4: aapt
    deleteTree(gen);
    Files.createDirectories(gen);
    // -m creates package folders under -J for R.java. aapt gives earlier -S folders precedence, so
    // the app's resources override the libraries', which follow in sorted AAR order.
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "-M", merged.toString(), "-I", framework, "-J", gen.toString(), "-F", apk.toString()));
    if (Boolean.parseBoolean(opt.getOrDefault("non-constant-id", "false"))) cmd.add("--non-constant-id");
    cmd.add("-S"); cmd.add(appRes.toString());
    for (Path d : resDirs) { cmd.add("-S"); cmd.add(d.toString()); }
    // -A is passed only when the merged assets hold at least one regular file.
    if (hasFiles(mergedAssets)) { cmd.add("-A"); cmd.add(mergedAssets.toString()); }
    // aapt writes R.txt into work; the library R classes below are built from it.
    cmd.add("--output-text-symbols"); cmd.add(work.toString());
    if (verbose) System.out.println("[android-prep] " + String.join(" ", cmd));
    Process pr = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    // All output is read before waitFor, so aapt cannot stall on a full pipe.
    String out = new String(pr.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = pr.waitFor();
    if (rc != 0) {
      System.err.println(out);
      throw new RuntimeException("aapt failed with exit code " + rc);
    }
    if (verbose && !out.isBlank()) System.out.println(out);
    // R classes of the libraries: only the symbols each library's R.txt names, valued from the app's R.txt
    // (aapt's --extra-packages would copy all ~10k symbols into every package: tens of MB of source)
    Map<String, String> symbols = new HashMap<>();
    for (String line : Files.readAllLines(work.resolve("R.txt"))) {
      // An R.txt line such as `int dimen foo 0x7f050001` splits into four fields and is keyed
      // `dimen foo`. The limit of 4 keeps an array value like `{ 0x7f010001, 0x7f010002 }` in one
      // field.
      String[] t = line.split(" ", 4);
      if (t.length == 4) symbols.put(t[1] + " " + t[2], line);
    }
    // TreeMaps make each generated R.java list its types and fields in sorted, stable order.
    Map<String, TreeMap<String, TreeMap<String, String>>> libSymbols = new TreeMap<>(); // pkg -> type -> name -> "int x = v"
    for (Path aar : aarFiles) {
      Path dir = aarWork.resolve(stripExt(aar));
      Path rtxt = dir.resolve("R.txt");
      // Libraries without symbols get no R class.
      if (!Files.exists(rtxt) || Files.size(rtxt) == 0) continue;
      String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
      // A library sharing the app's package is already covered by the R.java aapt wrote.
      if (pkg.equals(appPackage)) continue;
      TreeMap<String, TreeMap<String, String>> byType = libSymbols.computeIfAbsent(pkg, k -> new TreeMap<>());
      List<String> lines = Files.readAllLines(rtxt);
      Set<String> styleables = new HashSet<>();
      // Collects the names of the styleable arrays this library declares; only these may receive
      // fake attr ids below.
      for (String line : lines) { String[] t = line.split(" ", 4); if (t.length == 4 && t[0].equals("int[]")) styleables.add(t[2]); }
      Map<String, List<String>> extraIds = new HashMap<>(); // styleable -> fake attr ids appended for dropped framework attrs
      for (String line : lines) {
        String[] t = line.split(" ", 4);
        if (t.length < 4) continue;
        String key = t[1] + " " + t[2];
        String have = symbols.get(key);
        String value;
        // The library keeps its own symbol names but takes the value aapt assigned in the app's
        // R.txt.
        if (have != null) value = have.split(" ", 4)[3];
        else if (t[1].equals("styleable") && t[0].equals("int") && t[2].contains("_android_")) {
          // index of a framework attr that aapt could not know (e.g. android:lStar, API 31), dropped from
          // the styleable: point it at the library's own attr of the same name when the styleable has one,
          // else at a fake attr id appended to the array (never has a value), so the library's code links
          value = null;
          // For `Foo_android_lStar`, the first split gives sty=Foo and attr=lStar (9 is the length
          // of "_android_"). If Foo is not one of the library's arrays, the next occurrence of
          // "_android_" is tried, and the loop stops once a value is found.
          for (int i = t[2].indexOf("_android_"); i >= 0 && value == null; i = t[2].indexOf("_android_", i + 1)) {
            String sty = t[2].substring(0, i), attr = t[2].substring(i + 9);
            if (!styleables.contains(sty)) continue;
            // Uses the app's index for an attr of the same name in that styleable, such as
            // `Foo_lStar`, when one exists.
            String same = symbols.get("styleable " + sty + "_" + attr);
            if (same != null) value = same.split(" ", 4)[3];
            else {
              List<String> ids = extraIds.computeIfAbsent(sty, k -> new ArrayList<>());
              // When the app's R.txt lacks the array, this default body gives a length of 0.
              String[] arr = symbols.getOrDefault("styleable " + sty, "int[] styleable x {  }").split(" ", 4);
              // Counts the array's entries: with braces and spaces stripped, an empty body means
              // 0, otherwise commas plus one. For a body `{ 0x7f010001, 0x7f010002, 0x7f010003 }`,
              // n is 3.
              int n = arr[3].replaceAll("[{} ]", "").isEmpty() ? 0 : arr[3].split(",").length;
              // With n=3, the first missing attr gets index 3 and id 0x7fff0000, and a second gets
              // index 4 and id 0x7fff0001. Each index then points just past the real entries.
              value = String.valueOf(n + ids.size());
              ids.add(String.format("0x7fff%04x", ids.size()));
            }
            if (verbose) System.out.println("[android-prep] " + pkg + ": " + t[2] + " -> " + value);
          }
          // An index that matches no library styleable is left out of the R class.
          if (value == null) continue;
        } else {
          if (verbose) System.out.println("[android-prep] " + pkg + ": no value for " + key);
          // A symbol absent from the app's R.txt is omitted from the library's R class, not given
          // an invented value.
          continue;
        }
        // Stores a Java declaration such as `int foo = 0x7f050001` or `int[] Foo = { 0x7f010001
        // }`.
        byType.computeIfAbsent(t[1], k -> new TreeMap<>()).put(t[2], t[0] + " " + t[2] + " = " + value);
      }
      for (Map.Entry<String, List<String>> x : extraIds.entrySet()) {
        String decl = byType.get("styleable").get(x.getKey());
        String body = decl.substring(decl.indexOf('{') + 1, decl.lastIndexOf('}')).trim();
        String ids = String.join(", ", x.getValue());
        // Appends the fake ids to the library's array, so `int[] Foo = { 0x7f010001 }` becomes `{
        // 0x7f010001, 0x7fff0000 }` and index 1 is in range.
        byType.get("styleable").put(x.getKey(), decl.substring(0, decl.indexOf('{')) + "{ " + (body.isEmpty() ? ids : body + ", " + ids) + " }");
      }
    }
    for (Map.Entry<String, TreeMap<String, TreeMap<String, String>>> e : libSymbols.entrySet()) writeR(gen, e.getKey(), e.getValue());

    // 5: Robolectric's test_config.properties (what the Android Gradle plugin writes)
    Properties p = new Properties();
    // These are the properties Robolectric reads to locate the merged manifest, the resource APK,
    // the assets and the R package.
    p.setProperty("android_merged_manifest", merged.toAbsolutePath().toString());
    p.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
    p.setProperty("android_merged_assets", mergedAssets.toAbsolutePath().toString());
    p.setProperty("android_custom_package", appPackage);
    Files.createDirectories(testConfig.getParent());
    // Properties.store escapes the values, such as backslashes in Windows paths.
    try (Writer w = Files.newBufferedWriter(testConfig)) { p.store(w, "written by AndroidPrep"); }
    // The stamp is written last, so a run that fails at any earlier step is never treated as up to
    // date.
    Files.writeString(stampFile, stamp);
    System.out.println("[android-prep] " + aarFiles.size() + " AARs (+" + testAarFiles.size() + " test), "
        + libSymbols.size() + " library R classes, " + fixes + " resource fixes");
  }

  /**
   * Builds one R class with a nested final class per resource type, each field `public static
   * final` plus the stored declaration, and private constructors. Package com.example.lib goes to
   * gen/com/example/lib/R.java.
   */
  static void writeR(Path gen, String pkg, TreeMap<String, TreeMap<String, String>> byType) throws IOException {
    StringBuilder b = new StringBuilder("/* generated by AndroidPrep from the library's R.txt */\npackage ")
        .append(pkg).append(";\n\npublic final class R {\n  private R() {}\n");
    for (Map.Entry<String, TreeMap<String, String>> t : byType.entrySet()) {
      b.append("  public static final class ").append(t.getKey()).append(" {\n    private ").append(t.getKey()).append("() {}\n");
      for (String decl : t.getValue().values()) b.append("    public static final ").append(decl).append(";\n");
      b.append("  }\n");
    }
    b.append("}\n");
    Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(f.getParent());
    Files.writeString(f, b.toString());
  }

  // ---------------------------------------------------------------- resources
  static Set<String> readFrameworkAttrs(String aapt, String framework) throws Exception {
    // Lists the framework APK's resources through aapt, with stderr merged into the same stream.
    Process pr = new ProcessBuilder(aapt, "dump", "resources", framework).redirectErrorStream(true).start();
    Set<String> s = new HashSet<>();
    Pattern pat = Pattern.compile("spec resource 0x[0-9a-f]+ android:attr/([A-Za-z0-9_]+): flags=0x([0-9a-f]+)");
    try (BufferedReader r = new BufferedReader(new InputStreamReader(pr.getInputStream(), StandardCharsets.UTF_8))) {
      String line;
      while ((line = r.readLine()) != null) {
        Matcher m = pat.matcher(line);
        // Keeps an attr name only when its flags value has bit 0x40000000 set.
        if (m.find() && (Long.parseLong(m.group(2), 16) & 0x40000000L) != 0) s.add(m.group(1));
      }
    }
    // An aapt failure or no matching line stops the run before any resource is rewritten.
    if (pr.waitFor() != 0 || s.isEmpty()) throw new RuntimeException("cannot read attrs of " + framework);
    return s;
  }

  /**
   * Finds a -vNN qualifier followed by a dash or the end of the name. For example,
   * values-night-v31 yields 31 and values-sw600dp-v13 yields 13.
   */
  static final Pattern API_QUALIFIER = Pattern.compile("-v(\\d+)(-|$)");

  /**
   * Walks every XML file at any depth. A file counts as a values file when its parent folder name
   * starts with "values", which includes values-night and similar folders.
   */
  static void fixResTree(Path res) throws Exception {
    List<Path> xmls;
    try (Stream<Path> st = Files.walk(res)) {
      xmls = st.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList());
    }
    for (Path f : xmls) {
      String dirName = f.getParent().getFileName().toString();
      fixXml(f, dirName.startsWith("values"));
    }
  }

  // aapt2's <macro name="m">value</macro> is replaced at compile time: @macro/m => value
  static final Map<String, String> macros = new HashMap<>();
  /**
   * Only <macro> elements directly under the root of values files are read. The text check avoids
   * parsing files that mention no macro.
   */
  static void collectMacros(Path res) throws Exception {
    List<Path> xmls;
    try (Stream<Path> st = Files.walk(res)) {
      xmls = st.filter(f -> f.getParent().getFileName().toString().startsWith("values") && f.toString().endsWith(".xml"))
          .collect(Collectors.toList());
    }
    for (Path f : xmls) {
      if (!Files.readString(f).contains("<macro")) continue;
      Document doc = builder().parse(f.toFile());
      for (Element e : children(doc.getDocumentElement()))
        if (e.getTagName().equals("macro")) macros.put(e.getAttribute("name"), e.getTextContent().trim());
    }
  }
  static String expandMacro(String v) {
    for (int depth = 0; v != null && v.startsWith("@macro/") && depth < 20; depth++) {
      String r = macros.get(v.substring(7));
      if (r == null) throw new RuntimeException("unknown macro " + v);
      v = r;
    }
    return v;
  }

  /**
   * Only direct children of the res folder are checked, against --framework-api, which defaults to
   * 29.
   */
  static void dropNewApiFolders(Path res) throws Exception {
    // Folders for API levels above the framework's (values-v31, drawable-v33, ...) only serve newer
    // devices and refer to framework resources aapt can't see: drop them, the defaults remain.
    int maxApi = Integer.parseInt(opt.getOrDefault("framework-api", "29"));
    try (Stream<Path> st = Files.list(res)) {
      for (Path d : st.collect(Collectors.toList())) {
        Matcher m = API_QUALIFIER.matcher(d.getFileName().toString());
        if (Files.isDirectory(d) && m.find() && Integer.parseInt(m.group(1)) > maxApi) {
          deleteTree(d);
          log(d, "folder for API " + m.group(1) + " dropped");
        }
      }
    }
  }

  /**
   * Namespace awareness is required for getNamespaceURI and getAttributeNS to recognise android:
   * and tools: attributes. A new factory and builder is created on every call.
   */
  static DocumentBuilder builder() throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(true);
    f.setCoalescing(false);
    f.setExpandEntityReferences(false);
    return f.newDocumentBuilder();
  }

  /**
   * Parses from the decoded UTF-8 text. A file that fails to parse is left untouched, and a file
   * is rewritten only when some fix reported a change.
   */
  static void fixXml(Path f, boolean values) throws Exception {
    String text = Files.readString(f, StandardCharsets.UTF_8);
    Document doc;
    try { doc = builder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))); }
    catch (Exception e) { return; } // leave it to aapt to complain
    boolean changed = values ? fixValues(doc, f) : fixNonValues(doc.getDocumentElement(), f);
    if (!changed) return;
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
    try (OutputStream os = Files.newOutputStream(f)) { t.transform(new DOMSource(doc), new StreamResult(os)); }
  }

  /**
   * Every logged fix counts toward the summary, even when verbose is off.
   */
  static void log(Path f, String what) {
    fixes++;
    if (verbose) System.out.println("[android-prep] " + f + ": " + what);
  }

  /**
   * Returns a snapshot list, so callers can remove or replace children while iterating over it.
   */
  static List<Element> children(Element e) {
    List<Element> l = new ArrayList<>();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) l.add((Element) n);
    return l;
  }

  /**
   * Handles each direct child of <resources>, returning true when any of them was changed.
   */
  static boolean fixValues(Document doc, Path f) {
    boolean changed = false;
    Element root = doc.getDocumentElement();
    for (Element e : children(root)) {
      String tag = e.getTagName();
      if (tag.equals("macro")) {
        // Macro definitions are removed after being collected, because aapt does not know the tag.
        root.removeChild(e); changed = true; fixes++;
        continue;
      }
      // Expansion runs before the tag checks, so a <dimen> whose text was a macro is tested
      // against its expanded value.
      if (!macros.isEmpty()) changed |= expandMacrosIn(e, f);
      if (tag.equals("id")) {
        // aapt2's <id name="x"/>  ==> aapt's <item type="id" name="x"/>
        Element item = doc.createElement("item");
        item.setAttribute("type", "id");
        item.setAttribute("name", e.getAttribute("name"));
        root.replaceChild(item, e);
        log(f, "<id name=\"" + e.getAttribute("name") + "\"/> -> <item type=\"id\"/>");
        changed = true;
      } else if (tag.equals("dimen") && e.getTextContent().trim().endsWith("%")) {
        // aapt2 takes a fraction in <dimen>; aapt wants <item type="dimen" format="fraction">
        Element item = doc.createElement("item");
        item.setAttribute("type", "dimen");
        item.setAttribute("format", "fraction");
        item.setAttribute("name", e.getAttribute("name"));
        item.setTextContent(e.getTextContent().trim());
        root.replaceChild(item, e);
        log(f, "fraction <dimen name=\"" + e.getAttribute("name") + "\"> -> <item type=\"dimen\" format=\"fraction\">");
        changed = true;
      } else if (tag.equals("declare-styleable")) {
        Set<String> seen = new HashSet<>();
        for (Element a : children(e)) {
          if (!a.getTagName().equals("attr")) continue;
          String name = a.getAttribute("name");
          // The first attr with a given name is kept; every later duplicate in the same styleable
          // is removed.
          if (!seen.add(name)) { e.removeChild(a); log(f, "duplicate attr " + name + " in " + e.getAttribute("name")); changed = true; continue; }
          if (name.startsWith("android:")) {
            if (!frameworkAttrs.contains(name.substring(8))) {
              // Removing an attr the framework lacks is what leaves its `_android_` index missing
              // from the app's R.txt, which main then fills in for the libraries.
              e.removeChild(a); log(f, "unknown framework attr " + name + " removed from styleable " + e.getAttribute("name")); changed = true; continue;
            }
            // A styleable entry that refers to an existing framework attr loses its format and any
            // child values, leaving a bare reference.
            if (a.hasAttribute("format") || a.hasChildNodes()) {
              a.removeAttribute("format");
              while (a.getFirstChild() != null) a.removeChild(a.getFirstChild());
              log(f, "format of " + name + " dropped in " + e.getAttribute("name"));
              changed = true;
            }
          }
        }
      } else if (tag.equals("style")) {
        for (Element it : children(e)) {
          String name = it.getAttribute("name");
          // Style items naming framework attrs unknown to the framework are removed; other items
          // stay.
          if (name.startsWith("android:") && !frameworkAttrs.contains(name.substring(8))) {
            e.removeChild(it); log(f, "style item " + name + " removed from " + e.getAttribute("name")); changed = true;
          }
        }
      }
    }
    return changed;
  }

  static boolean expandMacrosIn(Element e, Path f) {
    boolean changed = false;
    NamedNodeMap attrs = e.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) {
      Attr a = (Attr) attrs.item(i);
      if (a.getValue().startsWith("@macro/")) { a.setValue(expandMacro(a.getValue())); changed = true; }
    }
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Text && n.getNodeValue().trim().startsWith("@macro/")) {
        n.setNodeValue(expandMacro(n.getNodeValue().trim())); changed = true;
      } else if (n instanceof Element) changed |= expandMacrosIn((Element) n, f);
    }
    if (changed) log(f, "@macro expanded in <" + e.getTagName() + " name=" + e.getAttribute("name") + ">");
    return changed;
  }

  /**
   * Used for layouts, drawables and other non-values XML, as well as the merged manifest.
   */
  static boolean fixNonValues(Element e, Path f) {
    boolean changed = false;
    // expandMacrosIn already covers the whole subtree, so the recursive calls below find no macros
    // left.
    if (!macros.isEmpty()) changed |= expandMacrosIn(e, f);
    NamedNodeMap attrs = e.getAttributes();
    // Walks backwards because removing an attribute shifts the indexes of the later ones.
    for (int i = attrs.getLength() - 1; i >= 0; i--) {
      Attr a = (Attr) attrs.item(i);
      if (ANDROID_NS.equals(a.getNamespaceURI()) && !frameworkAttrs.contains(a.getLocalName())) {
        e.removeAttributeNode(a); log(f, "attribute android:" + a.getLocalName() + " removed"); changed = true;
      } else if (a.getValue().startsWith("@id/")) {
        // aapt2 resolves forward references to ids declared later; aapt needs @+id
        a.setValue("@+id/" + a.getValue().substring(4)); log(f, "@id -> @+id in " + a.getName()); changed = true;
      }
    }
    for (Element c : children(e)) changed |= fixNonValues(c, f);
    return changed;
  }

  static final String TOOLS_NS = "http://schemas.android.com/tools";
  /**
   * Only these children of a library's <application> are merged; anything else in it is ignored.
   */
  static final Set<String> MERGED_APP_CHILDREN = Set.of("activity", "activity-alias", "service", "receiver", "provider", "meta-data", "uses-library");
  /**
   * Only these top-level library elements are merged. Other top-level tags, such as uses-sdk, are
   * ignored.
   */
  static final Set<String> MERGED_TOP = Set.of("uses-permission", "uses-permission-sdk-23", "permission", "uses-feature");

  /**
   * Works in this order: set the package, replace placeholders, set uses-sdk, find or create
   * <application>, apply and record the app's removals, merge each library, strip tools
   * attributes, then apply the same attribute fixes as layouts and write out.
   */
  static void mergeManifests(Path appManifest, List<Path> libs, String appPackage, Path out) throws Exception {
    Document doc = builder().parse(appManifest.toFile());
    Element root = doc.getDocumentElement();
    root.setAttribute("package", appPackage); // AGP 7+ manifests may leave it to build.gradle's namespace
    placeholders(root, appPackage);
    if (opt.containsKey("min-sdk") || opt.containsKey("target-sdk")) { // what build.gradle's defaultConfig would add
      Element sdk = children(root).stream().filter(e -> e.getTagName().equals("uses-sdk")).findFirst().orElse(null);
      // A new uses-sdk element becomes the manifest's first child.
      if (sdk == null) { sdk = doc.createElement("uses-sdk"); root.insertBefore(sdk, root.getFirstChild()); }
      if (opt.containsKey("min-sdk")) sdk.setAttributeNS(ANDROID_NS, "android:minSdkVersion", opt.get("min-sdk"));
      if (opt.containsKey("target-sdk")) sdk.setAttributeNS(ANDROID_NS, "android:targetSdkVersion", opt.get("target-sdk"));
    }
    Element app = children(root).stream().filter(e -> e.getTagName().equals("application")).findFirst().orElse(null);
    if (app == null) { app = doc.createElement("application"); root.appendChild(app); }
    Set<String> removed = new HashSet<>(); // tools:node="remove" in the app's manifest
    for (Element parent : List.of(root, app))
      for (Element e : children(parent))
        if ("remove".equals(e.getAttributeNS(TOOLS_NS, "node"))) { removed.add(e.getTagName() + "|" + e.getAttributeNS(ANDROID_NS, "name")); parent.removeChild(e); }
    for (Path lib : libs) {
      Document ld = builder().parse(lib.toFile());
      for (Element e : children(ld.getDocumentElement())) {
        if (MERGED_TOP.contains(e.getTagName())) mergeInto(doc, root, e, removed, appPackage);
        else if (e.getTagName().equals("application"))
          for (Element c : children(e)) if (MERGED_APP_CHILDREN.contains(c.getTagName())) mergeInto(doc, app, c, removed, appPackage);
      }
    }
    stripTools(root);
    fixNonValues(root, out);
    Files.createDirectories(out.getParent());
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
    try (OutputStream os = Files.newOutputStream(out)) { t.transform(new DOMSource(doc), new StreamResult(os)); }
  }

  /**
   * Placeholders in the library element's name are replaced before comparing, so it matches the
   * app's resolved names and removal keys.
   */
  static void mergeInto(Document doc, Element parent, Element libElement, Set<String> removed, String appPackage) {
    String name = libElement.getAttributeNS(ANDROID_NS, "name").replace("${applicationId}", appPackage);
    if (removed.contains(libElement.getTagName() + "|" + name)) return;
    for (Element existing : children(parent)) {
      // When the element already exists, the library's attributes are ignored. Only children
      // missing by tag and name, and not marked for removal, are added to it.
      if (existing.getTagName().equals(libElement.getTagName()) && name.equals(existing.getAttributeNS(ANDROID_NS, "name"))) {
        // same component declared twice (androidx.startup's provider): merge its meta-data children
        for (Element c : children(libElement)) {
          String cn = c.getAttributeNS(ANDROID_NS, "name");
          boolean has = children(existing).stream().anyMatch(x -> x.getTagName().equals(c.getTagName()) && cn.equals(x.getAttributeNS(ANDROID_NS, "name")));
          if (!has && !removed.contains(c.getTagName() + "|" + cn)) existing.appendChild(placeholders((Element) doc.importNode(c, true), appPackage));
        }
        return;
      }
    }
    // New elements are deep-copied into the app's document with their placeholders replaced.
    parent.appendChild(placeholders((Element) doc.importNode(libElement, true), appPackage));
  }

  /**
   * Replaces every occurrence of ${applicationId} in every attribute of the subtree, and returns
   * the element so calls can be chained.
   */
  static Element placeholders(Element e, String appPackage) {
    NamedNodeMap attrs = e.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) {
      Attr a = (Attr) attrs.item(i);
      if (a.getValue().contains("${applicationId}")) a.setValue(a.getValue().replace("${applicationId}", appPackage));
    }
    for (Element c : children(e)) placeholders(c, appPackage);
    return e;
  }

  static void stripTools(Element e) {
    NamedNodeMap attrs = e.getAttributes();
    // Loops backwards so removals don't skip attributes; every tools: attribute in the subtree is
    // removed before the manifest goes to aapt.
    for (int i = attrs.getLength() - 1; i >= 0; i--) {
      Attr a = (Attr) attrs.item(i);
      if (TOOLS_NS.equals(a.getNamespaceURI())) e.removeAttributeNode(a);
    }
    for (Element c : children(e)) stripTools(c);
  }

  /**
   * Yields an empty string when the root element has no package attribute.
   */
  static String manifestPackage(Path manifest) throws Exception {
    Document d = builder().parse(manifest.toFile());
    return d.getDocumentElement().getAttribute("package");
  }

  // ---------------------------------------------------------------- files
  static Path path(String k) {
    String v = opt.get(k);
    if (v == null) throw new IllegalArgumentException("missing --" + k);
    return Paths.get(v);
  }
  static Path optPath(String k) { return opt.containsKey(k) ? Paths.get(opt.get(k)) : null; }
  /**
   * For example, foo-1.2.aar becomes foo-1.2, because only the last dot is cut.
   */
  static String stripExt(Path p) { String n = p.getFileName().toString(); return n.substring(0, n.lastIndexOf('.')); }
  /**
   * size and mtime return -1 when a file can't be read, so building the stamp never fails.
   */
  static long size(Path p) { try { return Files.size(p); } catch (IOException e) { return -1; } }
  static long mtime(Path p) { try { return Files.getLastModifiedTime(p).toMillis(); } catch (IOException e) { return -1; } }
  /**
   * True when there is at least one regular file at any depth; empty folders alone don't count.
   */
  static boolean hasFiles(Path d) throws IOException { try (Stream<Path> s = Files.walk(d)) { return s.anyMatch(Files::isRegularFile); } }

  /**
   * A missing folder yields no AARs. Sorting fixes the order of resource folders and the
   * precedence of assets.
   */
  static List<Path> listAars(Path dir) throws IOException {
    if (!Files.isDirectory(dir)) return List.of();
    try (Stream<Path> s = Files.list(dir)) {
      return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
    }
  }
  static void walkFiles(Path d, List<Path> out) throws IOException {
    if (!Files.isDirectory(d)) return;
    // Files are sorted so the stamp comes out identical for identical inputs.
    try (Stream<Path> s = Files.walk(d)) { s.filter(Files::isRegularFile).sorted().forEach(out::add); }
  }
  static void deleteTree(Path d) throws IOException {
    if (!Files.exists(d)) return;
    try (Stream<Path> s = Files.walk(d)) {
      // Reverse order deletes children before their parents, so every directory is already empty
      // when it is deleted.
      for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
    }
  }
  static void copyTree(Path from, Path to, boolean overwrite) throws IOException {
    try (Stream<Path> s = Files.walk(from)) {
      for (Path p : s.collect(Collectors.toList())) {
        // Resolving the relative path as a string lets `from` and `to` be on different file
        // systems.
        Path t = to.resolve(from.relativize(p).toString());
        if (Files.isDirectory(p)) Files.createDirectories(t);
        else if (overwrite || !Files.exists(t)) Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }
  static void unzip(Path zip, Path dir) throws IOException {
    try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      unzipStream(z, dir, n -> true);
    }
  }
  interface NameFilter { boolean accept(String name); }
  /**
   * Writes the accepted file entries under dir and returns their absolute paths, which become the
   * list of classes to delete on the next run.
   */
  static List<String> unzipStream(ZipInputStream z, Path dir, NameFilter filter) throws IOException {
    List<String> written = new ArrayList<>();
    Path root = dir.toAbsolutePath().normalize();
    for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
      if (e.isDirectory() || !filter.accept(e.getName())) continue;
      Path t = root.resolve(e.getName()).normalize();
      // An entry whose normalized path leaves dir, such as ../x, stops the run.
      if (!t.startsWith(root)) throw new IOException("bad zip entry " + e.getName());
      Files.createDirectories(t.getParent());
      Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
      written.add(t.toString());
    }
    return written;
  }
  /**
   * Keeps every entry except module-info.class, multi-release version folders, and the jar
   * manifest and signature files. For those last checks, names under META-INF are compared
   * case-insensitively.
   */
  static boolean isClassEntry(String n) {
    if (n.equals("module-info.class") || n.startsWith("META-INF/versions/")) return false;
    if (n.startsWith("META-INF/")) {
      String u = n.toUpperCase(Locale.ROOT);
      if (u.equals("META-INF/MANIFEST.MF") || u.endsWith(".SF") || u.endsWith(".RSA") || u.endsWith(".DSA")) return false;
    }
    return true;
  }
  static void extractClasses(Path aarDir, Path out, List<String> extracted) throws IOException {
    List<Path> jars = new ArrayList<>();
    if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
    Path libs = aarDir.resolve("libs");
    if (Files.isDirectory(libs)) try (Stream<Path> s = Files.list(libs)) { s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add); }
    for (Path j : jars) {
      try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(j)))) {
        extracted.addAll(unzipStream(z, out, AndroidPrep::isClassEntry));
      }
    }
  }
}

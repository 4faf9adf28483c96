#!/usr/bin/env python3
"""Android build steps that Maven has no plug-in for here (run by maven-antrun-plugin).

1. Each AAR's classes.jar and libs/*.jar are unpacked into target/classes (test-only AARs into
   target/test-classes), which puts them on every class path.
2. The app's res/ and each AAR's res/ (as overlays) are linked with Debian's aapt v1 against
   Debian's framework-res.apk into target/resources.ap_. aapt v1 rejects some aapt2-era forms
   of the AARs' resources, and the framework table (API 29) lacks a few newer names, so each
   AAR's res/ is copied into target/aar-res/ with those forms rewritten or dropped.
3. R.java for com.solvator holds every symbol; each library package gets an R.java with only
   the symbols of its own R.txt, at the final ids.
4. Robolectric's com/android/tools/test_config.properties points at the manifest and the apk.

Usage: android_build.py <project dir> <target dir> <framework-res.apk>
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

project, target, framework = sys.argv[1:4]
aars_main = os.path.join(target, "aars", "main")
aars_all = os.path.join(target, "aars", "all")
manifest = os.path.join(project, "src", "main", "AndroidManifest.xml")
app_res = os.path.join(project, "src", "main", "res")
gen_r = os.path.join(target, "generated-sources", "r")
apk = os.path.join(target, "resources.ap_")
stamp = os.path.join(target, "android-build.stamp")


def newest(paths):
    t = 0
    for p in paths:
        if os.path.isfile(p):
            t = max(t, os.path.getmtime(p))
        for root, _, files in os.walk(p):
            for f in files:
                t = max(t, os.path.getmtime(os.path.join(root, f)))
    return t


def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                jar = os.path.join(target, "tmp.jar")
                with open(jar, "wb") as out:
                    out.write(z.read(name))
                with zipfile.ZipFile(jar) as j:
                    for entry in j.namelist():
                        if entry.endswith("/") or entry.upper().startswith("META-INF/MANIFEST"):
                            continue
                        path = os.path.join(dest, entry)
                        os.makedirs(os.path.dirname(path), exist_ok=True)
                        with open(path, "wb") as out:
                            out.write(j.read(entry))
                os.remove(jar)


def framework_names():
    out = subprocess.run(["aapt", "d", "resources", framework], capture_output=True, text=True).stdout
    return set(re.findall(r"android:(\w+/\w+)", out))


INLINE = re.compile(r'<aapt:attr name="([^"]+)">\s*((?:(?!<aapt:attr).)*?)\s*</aapt:attr>', re.S)


def fix_res(res, known):
    """Rewrites one AAR's copied res/ into forms aapt v1 takes."""
    macros = {}
    for root, _, files in os.walk(res):
        for f in files:
            if f.endswith(".xml") and os.path.basename(root).startswith("values"):
                text = open(os.path.join(root, f), encoding="utf-8").read()
                for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                    macros[name] = value

    def missing(ref):
        return ref not in known

    for folder in os.listdir(res):
        version = re.search(r"-v(\d+)", folder)
        if version and int(version.group(1)) > 29:
            shutil.rmtree(os.path.join(res, folder))  # newer than the framework table: defaults stay
    for root, _, files in os.walk(res):
        folder = os.path.basename(root)
        for f in sorted(files):
            path = os.path.join(root, f)
            if not f.endswith(".xml"):
                continue
            text = open(path, encoding="utf-8").read()
            text = re.sub(r"@macro/(\w+)", lambda m: macros[m.group(1)], text)
            if folder.startswith("values"):
                text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                              r'<item type="dimen" format="fraction" name="\1">\2</item>', text)

                def styleable(m):
                    seen = set()

                    def attr(a):
                        name = a.group(1)
                        if name in seen or name.startswith("android:") and "attr/" + name[8:] not in known:
                            return ""
                        seen.add(name)
                        return re.sub(r' format="[^"]*"', "", a.group(0)) if name.startswith("android:") else a.group(0)
                    return re.sub(r'\s*<attr (?:format="[^"]*" )?name="([^"]+)"\s*/>', attr, m.group(0))
                text = re.sub(r"<declare-styleable.*?</declare-styleable>", styleable, text, flags=re.S)

                def item(m):
                    body = m.group(0)
                    refs = re.findall(r"@android:(\w+/\w+)", body)
                    names = re.findall(r'name="android:(\w+)"', body)
                    if any(missing(r) for r in refs) or any("attr/" + n not in known for n in names):
                        return ""
                    return body
                text = re.sub(r"\s*<(\w+) [^>]*>[^<]*</\1>", item, text)
            else:
                if "-" in folder and any(missing(r) for r in re.findall(r"@android:(\w+/\w+)", text)):
                    os.remove(path)  # a newer configuration's variant; the default one stays
                    continue
                text = text.replace("@id/", "@+id/")
                text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
                n = 0
                while True:
                    m = INLINE.search(text)
                    if not m:
                        break
                    n += 1
                    base = f[:-4] + "_inline_" + str(n)
                    child = m.group(2)
                    child = re.sub(r"^<(\S+)", r'<\1 xmlns:android="http://schemas.android.com/apk/res/android"', child, 1)
                    kind = "animator" if m.group(1) == "android:animation" else "drawable"
                    os.makedirs(os.path.join(res, kind), exist_ok=True)
                    with open(os.path.join(res, kind, base + ".xml"), "w", encoding="utf-8") as out:
                        out.write(child)
                    start = text.rfind("<", 0, m.start())
                    while text[start + 1] in "/!?":
                        start = text.rfind("<", 0, start)
                    close = text.index(">", start)
                    if text[close - 1] == "/":
                        close -= 1
                    ref = ' %s="@%s/%s"' % (m.group(1), kind, base)
                    text = text[:close] + ref + text[close:m.start()] + text[m.end():]
            with open(path, "w", encoding="utf-8") as out:
                out.write(text)


def read_package(aar):
    with zipfile.ZipFile(aar) as z:
        text = z.read("AndroidManifest.xml").decode("utf-8")
        r_txt = z.read("R.txt").decode("utf-8") if "R.txt" in z.namelist() else ""
        has_res = any(n.startswith("res/") and not n.endswith("/") for n in z.namelist())
    return re.search(r'package="([^"]+)"', text).group(1), r_txt, has_res


def write_r(package, symbols, only=None):
    """symbols: {(type, name): (java type, value)} from aapt's R.txt."""
    types = {}
    for (kind, name), (jtype, value) in sorted(symbols.items()):
        if only is not None and (kind, name) not in only:
            continue
        types.setdefault(kind, []).append((jtype, name, value))
    lines = ["package %s;" % package, "", "public final class R {"]
    for kind in sorted(types):
        lines.append("  public static final class %s {" % kind)
        for jtype, name, value in types[kind]:
            lines.append("    public static final %s %s = %s;" % (jtype, name, value))
        lines.append("  }")
    lines.append("}")
    folder = os.path.join(gen_r, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w", encoding="utf-8") as out:
        out.write("\n".join(lines) + "\n")


def main():
    main_aars = sorted(os.listdir(aars_main))
    test_aars = sorted(set(os.listdir(aars_all)) - set(main_aars))
    inputs = [aars_main, aars_all, manifest, app_res, __file__]
    if os.path.exists(stamp) and os.path.getmtime(stamp) >= newest(inputs) and os.path.exists(apk):
        return
    classes = os.path.join(target, "classes")
    test_classes = os.path.join(target, "test-classes")
    for a in main_aars:
        unpack_classes(os.path.join(aars_main, a), classes)
    for a in test_aars:
        unpack_classes(os.path.join(aars_all, a), test_classes)

    known = framework_names()
    libs = []
    shutil.rmtree(os.path.join(target, "aar-res"), ignore_errors=True)
    for a in main_aars:
        package, r_txt, has_res = read_package(os.path.join(aars_main, a))
        res = os.path.join(target, "aar-res", a[:-4], "res")
        if has_res:
            with zipfile.ZipFile(os.path.join(aars_main, a)) as z:
                for n in z.namelist():
                    if n.startswith("res/") and not n.endswith("/"):
                        z.extract(n, os.path.dirname(res))
            fix_res(res, known)
        libs.append((package, r_txt, res if has_res else None))

    shutil.rmtree(gen_r, ignore_errors=True)
    os.makedirs(gen_r, exist_ok=True)
    os.makedirs(os.path.join(target, "aapt-r"), exist_ok=True)
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors", "-M", manifest,
           "-I", framework, "-F", apk, "-J", os.path.join(target, "aapt-r"), "--output-text-symbols", target, "-S", app_res]
    for _, _, res in libs:
        if res:
            cmd += ["-S", res]
    run = subprocess.run(cmd, capture_output=True, text=True)
    if run.returncode != 0:
        sys.stderr.write(run.stdout + run.stderr)
        sys.exit(run.returncode)

    symbols = {}
    for line in open(os.path.join(target, "R.txt"), encoding="utf-8"):
        jtype, kind, name, value = line.rstrip("\n").split(" ", 3)
        symbols[(kind, name)] = (jtype, value)
    app_package = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read()).group(1)
    write_r(app_package, symbols)
    own = {}
    for package, r_txt, _ in libs:
        if package != app_package and r_txt:
            own.setdefault(package, set()).update(tuple(line.split(" ")[1:3]) for line in r_txt.splitlines() if line)
    # A styleable entry for a framework attribute newer than the framework table (android:lStar) is
    # dropped above, yet library code still reads its index: it points at the library's own twin.
    for names in own.values():
        for kind, name in names:
            twin = (kind, name.replace("_android_", "_", 1))
            if kind == "styleable" and (kind, name) not in symbols and twin in symbols:
                symbols[(kind, name)] = symbols[twin]
    for package, names in own.items():
        write_r(package, symbols, names)

    config = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as out:
        out.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                  % (os.path.abspath(manifest), os.path.abspath(apk), app_package))
    open(stamp, "w").close()


main()

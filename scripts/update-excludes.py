#!/usr/bin/env python3
# Rewrites the excludes list in pom.xml: compiles the tree again and again, leaving out each
# file that has an error, until what is left compiles. Needs `mvn generate-sources` once before.
import os, re, subprocess, sys
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), ".."))
roots = ["src/main/java", "stubs", "target/generated-sources/r"]
files = sorted(os.path.join(d, f) for r in roots for d, _, fs in os.walk(r) for f in fs if f.endswith(".java"))
cp = "target/aar-classes:" + open("target/classpath.txt").read().strip()
out = "target/excludes-check"
excluded = set()
while True:
    subprocess.run(["rm", "-rf", out]); os.makedirs(out)
    left = [f for f in files if f not in excluded]
    open("target/excludes-sources.txt", "w").write("\n".join(left))
    r = subprocess.run(["javac", "--release", "8", "-nowarn", "-encoding", "UTF-8", "-Xmaxerrs", "100000",
                        "-proc:none", "-d", out, "-cp", cp, "@target/excludes-sources.txt"],
                       capture_output=True, text=True)
    bad = {m for m in re.findall(r"^(\S+\.java):\d+: error", r.stdout + r.stderr, re.M)}
    if r.returncode == 0 and not bad:
        break
    if not bad:
        sys.exit("javac failed without a file to blame:\n" + r.stderr[-3000:])
    excluded |= bad
    print(f"excluding {len(excluded)} files", file=sys.stderr)
src = [f for f in sorted(excluded) if f.startswith("src/main/java/")]
others = [f for f in sorted(excluded) if not f.startswith("src/main/java/")]
if others:
    print("files outside src/main/java that fail (fix them):\n  " + "\n  ".join(others))
pom = open("pom.xml").read()
body = "".join(f"            <exclude>{f[len('src/main/java/'):]}</exclude>\n" for f in src)
pom = re.sub(r"(<!-- EXCLUDES-START -->\n).*?(\s*<!-- EXCLUDES-END -->)", lambda m: m.group(1) + body.rstrip("\n") + m.group(2), pom, flags=re.S)
open("pom.xml", "w").write(pom)
total = sum(1 for f in files if f.startswith("src/main/java/"))
print(f"{total - len(src)} of {total} files in src/main/java compile; {len(src)} excluded")

// Runs in generate-sources (gmavenplus): puts the AAR dependencies on the class path and compiles
// the Android resources with Debian's aapt, as Android's own build would.
//  1. each AAR's classes.jar and libs/*.jar are copied into target/classes;
//  2. each AAR's res/ and assets/ are unpacked to target/aar/<artifact>/;
//  3. aapt links the app's res/, Capacitor's res/ and the AARs' res/ against framework-res.apk into
//     target/resources.ap_ (with the merged assets) and writes R.java for the app and for
//     each library (Capacitor and every AAR with resources); packages with a hand-written R in
//     src/main/java keep theirs.
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

def base = project.basedir
def target = new File(project.build.directory)
def out = new File(project.build.outputDirectory)
def aarDir = new File(target, 'aar')
out.mkdirs()

def copyJar = { InputStream jarStream ->
    def zip = new ZipInputStream(jarStream)
    def e
    while ((e = zip.nextEntry) != null) {
        def n = e.name
        if (e.directory || n == 'module-info.class' || n.startsWith('META-INF/versions/')
                || n ==~ /META-INF\/[^\/]*\.(SF|RSA|DSA|EC)/) continue
        def f = new File(out, n)
        f.parentFile.mkdirs()
        f.withOutputStream { it << zip }
    }
}

def resDirs = []
def libraryPackages = [] as Set
def assetDirs = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aarDir, a.artifactId)
    def aar = new ZipFile(a.file)
    def manifest = aar.getEntry('AndroidManifest.xml')
    def rTxt = aar.getEntry('R.txt')
    if (manifest != null && rTxt != null && rTxt.size > 0) {
        def pkg = (aar.getInputStream(manifest).text =~ /package="([^"]+)"/)
        if (pkg.find()) libraryPackages << pkg.group(1)
    }
    aar.entries().each { e ->
        if (e.name == 'classes.jar' || (e.name.startsWith('libs/') && e.name.endsWith('.jar'))) {
            copyJar(aar.getInputStream(e))
        } else if (!e.directory && (e.name.startsWith('res/') || e.name.startsWith('assets/'))) {
            def f = new File(dir, e.name)
            f.parentFile.mkdirs()
            f.withOutputStream { it << aar.getInputStream(e) }
        }
    }
    aar.close()
    def res = new File(dir, 'res')
    if (res.isDirectory()) {
        // Two library resources that aapt cannot link against API 29, mended in the unpacked copy.
        res.eachFileRecurse { f ->
            if (f.name.endsWith('.xml')) {
                def text = f.text
                def mended = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                        .replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
                if (mended != text) f.text = mended
            }
        }
        resDirs << res
    }
    def assets = new File(dir, 'assets')
    if (assets.isDirectory()) assetDirs << assets
}

// Assets: the app's own, then Capacitor's native-bridge.js and the libraries'.
def merged = new File(target, 'assets')
merged.deleteDir()
def capacitor = new File(base, 'node_modules/@capacitor/android/capacitor/src/main')
([new File(base, 'src/main/assets'), new File(capacitor, 'assets')] + assetDirs).findAll { it.isDirectory() }.each { dir ->
    dir.eachFileRecurse { f ->
        def to = new File(merged, dir.toPath().relativize(f.toPath()).toString())
        if (f.isFile() && !to.exists()) { to.parentFile.mkdirs(); to.bytes = f.bytes }
    }
}

def framework = '/usr/share/android-framework-res/framework-res.apk'
def gen = new File(target, 'aapt-r')
gen.deleteDir(); gen.mkdirs()
def packages = ['com.getcapacitor.android'] + libraryPackages.sort()
def cmd = ['aapt', 'package', '-f', '-m', '-M', new File(base, 'src/main/AndroidManifest.xml').path]
[new File(base, 'src/main/res'), new File(capacitor, 'res')].findAll { it.isDirectory() }.each { cmd += ['-S', it.path] }
resDirs.each { cmd += ['-S', it.path] }
cmd += ['--auto-add-overlay', '--extra-packages', packages.join(':'), '-I', framework,
        '-J', gen.path, '-F', new File(target, 'resources.ap_').path, '-A', merged.path]
def proc = cmd.execute()
def err = new StringBuilder()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new IllegalStateException('aapt failed:\n' + err)

// R.java for every package without a hand-written one.
def rOut = new File(target, 'generated-sources/aapt')
rOut.deleteDir()
gen.eachFileRecurse { f ->
    if (f.name != 'R.java') return
    def rel = gen.toPath().relativize(f.toPath()).toString()
    if (new File(base, 'src/main/java/' + rel).exists()) return
    def to = new File(rOut, rel)
    to.parentFile.mkdirs()
    to.bytes = f.bytes
}

// Does what the Android build would do for this Maven build: unpacks each AAR dependency, puts its classes on the
// class path, rewrites an AAR built on the old support library to AndroidX (Jetifier), then runs Debian's aapt once
// for R.java and the resource APK, and tells Robolectric where the manifest and that APK are.
import com.android.tools.build.jetifier.core.config.ConfigParser
import com.android.tools.build.jetifier.processor.FileMapping
import com.android.tools.build.jetifier.processor.Processor
import java.util.zip.ZipFile

def target = new File(project.build.directory)
def base = project.basedir

def unzip = { File zip, File dest ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def out = new File(dest, e.name)
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.withOutputStream { os -> os << z.getInputStream(e) }
        }
    }
}

def resDirs = [new File(base, 'src/main/res')]
def packages = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aars/${a.groupId}-${a.artifactId}")
    if (!dir.exists()) {
        def aar = a.file
        if (a.groupId == 'com.roomorama') {
            def jetified = new File(target, "aars/${a.artifactId}-jetified.aar")
            def processor = Processor.getField('Companion').get(null).createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, true, null)
            processor.transform2([new FileMapping(aar, jetified)] as Set, true, false)
            aar = jetified
        }
        unzip(aar, dir)
        def classes = new File(target, a.scope == 'test' ? 'test-classes' : 'classes')
        ([new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles() ?: []).toList())
                .findAll { it.name.endsWith('.jar') && it.exists() }
                .each { unzip(it, classes) }
    }
    if (a.scope == 'test') return
    if (new File(dir, 'res').exists()) resDirs << new File(dir, 'res')
    def rTxt = new File(dir, 'R.txt')
    if (rTxt.exists() && rTxt.length() > 0) {
        packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    }
}

def gen = new File(target, 'generated-sources/r')
gen.mkdirs()
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def apk = new File(target, 'resources.ap_')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest.path,
           '-I', '/usr/share/android-framework-res/framework-res.apk', '-J', gen.path, '-F', apk.path]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['--extra-packages', packages.unique().join(':')]
def proc = cmd.execute()
def err = new StringBuilder()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n" + err)

def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=${manifest.path}\nandroid_resource_apk=${apk.path}\n" +
        "android_custom_package=com.elrovik.attendanceRegister\n"

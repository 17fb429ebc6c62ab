/*
 * Collects every class carrying JBridgeApt during compilation and generates one IJBridgeUtil
 * source whose init() registers each class under its cmd name. In each round, process checks each
 * annotated element, records cmd to simple class name in mMap and cmd to package in mPkgMap, then
 * has JBridgeCmdClass turn those entries into import lines, registration statements and the final
 * file text. The file is written through the Filer in pkgName. Any element that is not a concrete,
 * non-private class stops the round with a compile error.
 */
package com.sysavia.jbridge.compiler;

import com.google.auto.service.AutoService;

import java.io.Writer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.Messager;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.Processor;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.TypeElement;
import javax.tools.Diagnostic;
import javax.tools.JavaFileObject;

@AutoService(Processor.class)
public class JBridgeAptProcessor extends AbstractProcessor {

    /**
     * Package of the generated IJBridgeUtil; the generated code also imports JBridgeCmdHandler and
     * IJBridgeCmd from here, so those types must exist in this package.
     */
    private String pkgName = "com.sysavia.jbridge.lib";

    /**
     * Set in init, which the compiler runs before any process call.
     */
    private Messager mMessager;

    //key 为cmd名,value为clazz的名字
    private Map<String, String> mMap = new HashMap<>();

    //key 为cmd名,value为clazz所在的包名
    private Map<String, String> mPkgMap = new HashMap<>();

    @Override
    public synchronized void init(ProcessingEnvironment processingEnv) {
        super.init(processingEnv);
        mMessager = processingEnv.getMessager();
    }

    @Override
    public Set<String> getSupportedAnnotationTypes() {
        HashSet<String> supportTypes = new LinkedHashSet<>();
        supportTypes.add(JBridgeApt.class.getCanonicalName());
        return supportTypes;
    }

    @Override
    public boolean process(Set<? extends TypeElement> set, RoundEnvironment roundEnvironment) {
        // Cleared each round so cmds from earlier rounds are not registered again; mPkgMap is not
        // cleared, but it is only read through mMap's keys, and put overwrites a reused key.
        mMap.clear();

        mMessager.printMessage(Diagnostic.Kind.NOTE, "...process start...");
        // The empty string marks that no package has been recorded yet.
        String currentPkg = "";
        for (Element annotatedElement : roundEnvironment.getElementsAnnotatedWith(JBridgeApt.class)) {
            // The first invalid element ends the round with an error, so the compile fails.
            if (!checkClassValid(annotatedElement, JBridgeApt.class))
                return false;

            String simpleClassName = annotatedElement.getSimpleName().toString();

            // Only the first element's package is kept; IJBridgeUtil would go there if isLibPkgName
            // were false.
            if (currentPkg.equals("")) {
                currentPkg = processingEnv.getElementUtils().getPackageOf(annotatedElement).getQualifiedName().toString();
            }
            String cmdName = annotatedElement.getAnnotation(JBridgeApt.class).cmd();
            try {
                // empty or duplicated cmd names are skipped
                if (cmdName.length() > 0 && !mMap.containsKey(cmdName)) {
                    mMap.put(cmdName, simpleClassName);
                    mPkgMap.put(cmdName, processingEnv.getElementUtils().getPackageOf(annotatedElement).getQualifiedName().toString());
                }
            } catch (Exception e) {
                // A failure on one element is printed and the loop moves on to the next element.
                e.printStackTrace();
            }
        }

        // Always true here, so IJBridgeUtil goes to pkgName; each class is imported from its own package.
        boolean isLibPkgName = true;

        JBridgeCmdClass jBridgeCmdClass = new JBridgeCmdClass(isLibPkgName ? pkgName : currentPkg);
        StringBuilder imports = new StringBuilder();
        StringBuilder methods = new StringBuilder();
        // HashMap iteration order is unspecified, so the order of imports and registrations in the
        // output may differ between builds.
        for (String key : mMap.keySet()) {
            imports.append(jBridgeCmdClass.generateImport(mMap.get(key), mPkgMap.get(key)));
            methods.append(jBridgeCmdClass.generateMethods(key, mMap.get(key)));
        }

        // The extra newline separates the import block from the class declaration.
        String javacodes = jBridgeCmdClass.generateJavaCodes(imports.append("\n").toString(), methods.toString());
        // The full generated source is shown as a compiler note, which helps when checking the
        // output.
        mMessager.printMessage(Diagnostic.Kind.NOTE, javacodes);
        try {
            // The file is created even when mMap is empty, so init() then only fetches the
            // handler; write errors are printed instead of being reported, so the build does not
            // stop here.
            JavaFileObject jfo = processingEnv.getFiler().createSourceFile(isLibPkgName ? pkgName + ".IJBridgeUtil" : currentPkg + ".IJBridgeUtil");
            Writer writer = jfo.openWriter();
            writer.write(javacodes);
            writer.flush();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning false leaves JBridgeApt unclaimed, so other processors can still handle it.
        return false;
    }

    @Override
    public SourceVersion getSupportedSourceVersion() {
        return SourceVersion.latestSupported();
    }

    /**
     * Reports an error at the element, so the compile fails.
     */
    private void error(Element ele, String msg, Object... args) {
        // Formats only when arguments are given, so a message containing % but no arguments is
        // printed as it is.
        if (args.length > 0) {
            msg = String.format(msg, args);
        }
        processingEnv.getMessager().printMessage(
                Diagnostic.Kind.ERROR, msg, ele);
    }

    /**
     * Requires the kind to be exactly CLASS, so interfaces, enums and methods are rejected; clazz
     * is used only for its simple name in the message.
     */
    private boolean checkClassValid(Element annotatedElement, Class clazz) {
        if (annotatedElement.getKind() != ElementKind.CLASS) {
            error(annotatedElement, "%s must be class, cannot modify method or others!", clazz.getSimpleName());
            return false;
        }

        if (ClassValidator.isPrivate(annotatedElement) || ClassValidator.isAbstract(annotatedElement)) {
            error(annotatedElement, "%s cannot be abstract or private.", clazz.getSimpleName());
            return false;
        }
        return true;
    }

}

/*
 * Builds IJBridgeUtil source as plain strings: the processor calls generateImport and
 * generateMethods once per cmd, joins their results, and passes them to generateJavaCodes, which
 * wraps them in the package line, fixed imports and init().
 */
package com.sysavia.jbridge.compiler;

/*
    生成 IJBridgeUtil 类的源码, 其 init() 为每个被注解的类创建实例并按 cmd 名注册到 JBridgeCmdHandler.
*/

public class JBridgeCmdClass {

    /**
     * Used both as the generated class's package and as the package of JBridgeCmdHandler and
     * IJBridgeCmd.
     */
    private String package_name;

    public JBridgeCmdClass(String package_name) {
        this.package_name = package_name;
    }

    String generateJavaCodes(String imports, String methods) {

        StringBuilder builder = new StringBuilder();
        builder.append("//Generated code automatically.Do not modify!\n");
        builder.append("package " + package_name).append(";\n\n");
        builder.append("import " + package_name + ".JBridgeCmdHandler;\n");
        builder.append("import " + package_name + ".IJBridgeCmd;\n");
        builder.append(imports);
        builder.append("public class ").append("IJBridgeUtil").append(" {\n\n");
        builder.append("\t//auto register variants here, do not change any code !\n");
        builder.append("\tpublic static void init(){\n");
        builder.append("\t\tJBridgeCmdHandler jBridgeCmdHandler=JBridgeCmdHandler.getInstance();");
        builder.append(methods);
        builder.append("\n\t\t}\n\n}");

        return builder.toString();

    }

    public String generateMethods(String cmd, String clazz) {
        StringBuilder builder = new StringBuilder();
        // For cmd "share" and class ShareCmd, this emits "IJBridgeCmd ShareCmd$$ijbridgeCmdApt=
        // new ShareCmd();" followed by registerCmd("share",ShareCmd$$ijbridgeCmdApt).
        String method_variant = clazz + "$$ijbridgeCmdApt";
        builder.append("\n\t\tIJBridgeCmd ").append(method_variant).append("= new ").append(clazz).append("();\n");
        builder.append(String.format("\t\tjBridgeCmdHandler.registerCmd(\"%s\",%s);\n\n", cmd, method_variant));
        return builder.toString();
    }

    /**
     * For example, name ShareCmd in package com.a gives "import com.a.ShareCmd;".
     */
    public String generateImport(String name, String package_name) {
        return "import " + package_name + "." + name + ";\n";
    }


}

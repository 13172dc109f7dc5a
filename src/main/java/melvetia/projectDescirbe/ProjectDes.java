/*
 * Builds a description of a project that is either a parent holding core sub-projects or one of
 * those core projects. It collects the chip family, the specific chip, a dual-core flag and a
 * formatted timestamp from the configuration file, and, for each core, the chip, the tool-chain
 * name and the TOOLHOME value. The constructor does all the work: it finds a parent as the given
 * project or as a workspace project whose folder contains it, then calls initParent and scans
 * child folders with InitSubProject. Without a workspace parent, it reads the parent folder's
 * configuration file by path and files the given project under core 0 or core 1 by its core ID.
 */
package melvetia.projectDescirbe;

import com.qx.linux.support.ToolChainChangeUtills;
import com.qx.utils.ProjectConfigUtils;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.core.cdtvariables.ICdtVariable;
import org.eclipse.cdt.core.cdtvariables.ICdtVariableManager;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

/**
 * 职责: 工程描述
 */
public class ProjectDes {
    /**
     * Name of the CDT build variable whose value resolveALL returns, stored as core0ToolHome and
     * core1ToolHome.
     */
    public static final String TOOLHOME_Marco = "TOOLHOME";
    private IProject parentProject;
    private String chipFamily;          //chip family
    private String specifyChip;         //specify chip name
    private String parentProjectPath;
    /**
     * Stays null when no parent configuration is read; isDualCoreProject maps that null to false.
     */
    private Boolean isDualCoreProject;      // 双核工程

    /**
     * Holds the configuration file's last-modified time, formatted as weekday, month, day, year
     * and time.
     */
    private String projectCreateDate;

    private IProject core0Project;
    private String core0SpecifyChip;
    private String core0ToolChainName;
    private String core0ToolHome;

    private IProject core1Project;
    private String core1SpecifyChip;
    private String core1ToolChainName;
    private String core1ToolHome;

    // 在无法访问Parent标志位 防止Parent设置为空值
    private boolean fhasParentProject = false;
    private boolean fhasCore0Project = false;
    private boolean fhasCore1Project = false;

    /**
     * True when a workspace parent IProject was found, or when parent data was read only from the
     * folder's configuration file, which sets the flag without a parentProject.
     */
    public boolean hasParentProject() {
        if (parentProject == null && fhasParentProject == false) {
            return false;
        }
        return true;
    }

    public boolean hasCore0Project() {
        if (core0Project == null && fhasCore0Project == false) {
            return false;
        }
        return true;
    }

    public boolean hasCore1Project() {
        if (core1Project == null && fhasCore1Project == false) {
            return false;
        }
        return true;
    }

    public String getParentProjectPath() {
        return parentProjectPath;
    }

    public String getChipFamliy() {
        return chipFamily;
    }

    public String getSpecifyChip() {
        return specifyChip;
    }

    /**
     * Boolean.TRUE.equals turns a null flag into false instead of throwing on unboxing.
     */
    public boolean isDualCoreProject() {
        return Boolean.TRUE.equals(isDualCoreProject);
    }

    public String getProjectCreateDate() {
        return projectCreateDate;
    }

    public String getCore0SpecifyChip() {
        return core0SpecifyChip;
    }

    public String getCore0ToolChainName() {
        return core0ToolChainName;
    }

    public String getCore0ToolHome() {
        return core0ToolHome;
    }

    public String getCore1SpecifyChip() {
        return core1SpecifyChip;
    }

    public String getCore1ToolChainName() {
        return core1ToolChainName;
    }

    public String getCore1ToolHome() {
        return core1ToolHome;
    }

    public ProjectDes(IProject project) {
        if (!ProjectConfigUtils.isParentProject(project)) {
            Path currentProjectPath = Paths.get(project.getLocation().toString());
            for (IProject workspaceProject : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
                Path workspaceProjectPath = Paths.get(workspaceProject.getLocation().toString());
                // Path.startsWith compares whole name elements, so a location beginning /ws/P
                // matches /ws/P/core0 but not /ws/P2. The project itself is excluded, and the
                // first containing project in workspace order wins.
                if (!workspaceProject.equals(project) && currentProjectPath.startsWith(workspaceProjectPath)) {
                    Path relativePath = workspaceProjectPath.relativize(currentProjectPath);
                    if (relativePath.getNameCount() > 0) {
                        this.parentProject = workspaceProject;
                        break;
                    }
                }
            }
        } else {
            this.parentProject = project;
        }

        // Because parentProject is set, the core initializers called from InitSubProject keep the
        // parent's chipFamily and specifyChip instead of overwriting them.
        if (null != parentProject) {
            initParent();
            InitSubProject(parentProject);
        } else {
            // Takes the folder one level above the project and appends a separator, because
            // initParentProjectFromPath concatenates the configuration file name directly. For
            // example, /ws/P/core0 becomes "/ws/P/".
            IPath parentPath = project.getLocation().removeLastSegments(1);
            String parentDirectory = parentPath.toOSString();
            if (!parentDirectory.endsWith(File.separator)) {
                parentDirectory += File.separator;
            }

            if (ProjectConfigUtils.existsCFGFile(parentDirectory)) {
                initParentProjectFromPath(parentDirectory);
            }

            // This runs after the parent-folder read, so when that read succeeded, initcore0 or
            // initcore1 keeps the parent's family and chip. A core ID other than 0 or 1 leaves
            // both cores unset.
            if (ProjectConfigUtils.existsCFGFile(project)) {
                if (ProjectConfigUtils.CORE_ID_0.equals(ProjectConfigUtils.getCoreID(project))) {
                    core0Project = project;
                    initcore0();
                } else if (ProjectConfigUtils.CORE_ID_1.equals(ProjectConfigUtils.getCoreID(project))) {
                    core1Project = project;
                    initcore1();
                }
            }
        }
    }

    public IProject getParentProject() {
        return parentProject;
    }

    public IProject getcore0Project() {
        return core0Project;
    }

    public IProject getcore1Project() {
        return core1Project;
    }

    /**
     * Scans only immediate subfolders that contain the configuration file, and assigns each open
     * sub-project to a core by its core ID. A later folder with the same ID overwrites an earlier
     * one. Any exception is printed and swallowed, which keeps whatever was filled before it.
     */
    private void InitSubProject(IProject parentProject) {
        try {
            IPath parentPath = parentProject.getLocation();
            if (parentPath != null) {
                File parentDir = parentPath.toFile();
                File[] files = parentDir.listFiles();

                if (files != null) {
                    for (File file : files) {
                        if (file.isDirectory() && new File(file, ProjectConfigUtils.PROJECT_CONFIG_FILE).exists()) {
                            IProject subProject = foundSubProject(file);
                            // foundSubProject can return a handle to a project that does not exist
                            // or is closed, and this check skips it.
                            if (subProject.exists() && subProject.isOpen()) {
                                System.out.println("Found sub-project: " + subProject.getName());
                                if (ProjectConfigUtils.CORE_ID_0.equals(ProjectConfigUtils.getCoreID(subProject))) {
                                    core0Project = subProject;
                                    initcore0();
                                } else if (ProjectConfigUtils.CORE_ID_1.equals(ProjectConfigUtils.getCoreID(subProject))) {
                                    core1Project = subProject;
                                    initcore1();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up a workspace project first by the folder's last name segment. If that project is
     * missing or closed, it searches the open projects for one whose location equals the folder
     * path. If nothing matches, it returns the name-based handle unchanged.
     */
    private IProject foundSubProject(File file) {
        IPath projectPath = new org.eclipse.core.runtime.Path(file.getAbsolutePath());
        IProject subProject = ResourcesPlugin.getWorkspace().getRoot().getProject(projectPath.lastSegment());

        if (!subProject.exists() || !subProject.isOpen()) {
            for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
                if (project.exists() && project.isOpen()) {
                    IPath projectLocation = project.getLocation();
                    if (projectLocation != null && projectLocation.equals(projectPath)) {
                        subProject = project;
                        break;
                    }
                }
            }
        }
        return subProject;
    }

    /**
     * Fills the parent fields from the workspace parent project. A missing configuration file
     * makes lastModified return 0, which then formats as the epoch instant.
     */
    private void initParent() {
        chipFamily = ProjectConfigUtils.getProjectFamily(parentProject);
        specifyChip = ProjectConfigUtils.getSpecifyChip(parentProject);
        isDualCoreProject = ProjectConfigUtils.isDualProject(parentProject);
        File cfgFile = parentProject.getLocation().append(ProjectConfigUtils.PROJECT_CONFIG_FILE).toFile();
        long lastModified = cfgFile.lastModified();
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM d, yyyy HH:mm:ss");
        projectCreateDate = dateFormat.format(new Date(lastModified));
        parentProjectPath = parentProject.getLocation().toString();
    }

    /**
     * Path-based counterpart of initParent, used when no parent IProject exists. The argument must
     * end with a separator, and it sets fhasParentProject so that hasParentProject reports true.
     */
    private void initParentProjectFromPath(String parentProjectPath) {
        chipFamily = ProjectConfigUtils.getProjectFamily(parentProjectPath);
        specifyChip = ProjectConfigUtils.getSpecifyChip(parentProjectPath);
        isDualCoreProject = ProjectConfigUtils.isDualProject(parentProjectPath);
        File cfgFile = new File(parentProjectPath + ProjectConfigUtils.PROJECT_CONFIG_FILE);
        long lastModified = cfgFile.lastModified();
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM d, yyyy HH:mm:ss");
        projectCreateDate = dateFormat.format(new Date(lastModified));
        fhasParentProject = true;
        this.parentProjectPath = parentProjectPath;
    }

    /**
     * Without a parent, the core project itself supplies chipFamily and specifyChip. initcore1
     * repeats the same rule for core 1.
     */
    private void initcore0() {
        if (hasParentProject() == false) {
            chipFamily = ProjectConfigUtils.getProjectFamily(core0Project);
            specifyChip = ProjectConfigUtils.getSpecifyChip(core0Project);
        }
        core0SpecifyChip = ProjectConfigUtils.getSpecifyChip(core0Project);
        core0ToolChainName = ToolChainChangeUtills.getProjectToolChainName(core0Project);
        core0ToolHome = resolveALL(ProjectDes.TOOLHOME_Marco, core0Project);
    }

    private void initcore1() {
        if (hasParentProject() == false) {
            chipFamily = ProjectConfigUtils.getProjectFamily(core1Project);
            specifyChip = ProjectConfigUtils.getSpecifyChip(core1Project);
        }
        core1SpecifyChip = ProjectConfigUtils.getSpecifyChip(core1Project);
        core1ToolChainName = ToolChainChangeUtills.getProjectToolChainName(core1Project);
        core1ToolHome = resolveALL(ProjectDes.TOOLHOME_Marco, core1Project);
    }

    /**
     * Takes the project's first build configuration and scans its CDT variables for one named
     * TOOLHOME, returning that variable's string value. It returns "" when there are no
     * configurations, when the variable is absent or when reading its value throws.
     */
    public static String resolveALL(String input, IProject project) {
        String outMarco = "";

        IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
        IConfiguration[] configs = buildInfo.getManagedProject().getConfigurations();
        IConfiguration cfg = null;
        ICdtVariableManager vmgr = CCorePlugin.getDefault().getCdtVariableManager();
        ICConfigurationDescription cfgd = null;
        if (configs.length != 0) {
            // Only the first configuration in the returned array is consulted.
            cfg = configs[0];
            cfgd = ManagedBuildManager.getDescriptionForConfiguration(cfg);
            ICdtVariable[] vars = vmgr.getVariables(cfgd);
            ICdtVariable ToolHomeMarco = null;

            for (int i = 0; i < vars.length; i++) {
                if (vars[i].getName().equals(ProjectDes.TOOLHOME_Marco)) {
                    ToolHomeMarco = vars[i];
                    break;
                }
            }
            if (ToolHomeMarco != null) {
                try {
                    outMarco = ToolHomeMarco.getStringValue();
                } catch (CdtVariableException e) {
                    e.printStackTrace();
                }
            }
        }
        return outMarco;
    }
}

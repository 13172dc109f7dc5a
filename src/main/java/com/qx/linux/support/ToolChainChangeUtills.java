package com.qx.linux.support;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;

/**
 * 职责: 工程工具链
 */
public class ToolChainChangeUtills {
    /** The tool chain of the first managed build configuration; null without build info. */
    public static String getProjectToolChainName(IProject project) {
        IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
        if (buildInfo == null) {
            return null;
        }
        IConfiguration[] configs = buildInfo.getManagedProject().getConfigurations();
        return configs.length == 0 ? null : configs[0].getToolChain().getName();
    }
}

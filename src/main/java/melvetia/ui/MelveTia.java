/*
 * Builds a read-only property page that describes a workbench project through ProjectDes and
 * ChipFeatureMap. createContents resolves the selected element's project and wraps it in
 * ProjectDes. It then lays out an optional parent-project group, a "Cores" tab with a group per
 * core project, and a "Features" tab with one icon row per feature. Helpers create labels,
 * read-only text fields, groups and icon buttons whose GridData spans add up to each group's
 * column count. Path buttons open the shown path in the system file browser, and the icon images
 * live from page construction until dispose.
 */
package melvetia.ui;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import melvetia.projectDescirbe.ChipFeatureMap;
import melvetia.projectDescirbe.ProjectDes;

public class MelveTia extends PreferencePage implements IWorkbenchPropertyPage {
	/**
	 * Bundle id used by AbstractUIPlugin to resolve every icon path below, so it must match the
	 * plugin that ships the icons folder.
	 */
	public static String PLUGIN_ID = "MelveTia";
	private IAdaptable element;

	/**
	 * The workbench hands the page its selected element here; createContents reads it back, so
	 * this must run first.
	 */
	public void setElement(IAdaptable element) {
		this.element = element;
	}

	public IAdaptable getElement() {
		return this.element;
	}

	/**
	 * Each image is an operating-system resource created when the page object is constructed and
	 * owned by this page until dispose releases it.
	 */
	private Image chipImage = AbstractUIPlugin
			.imageDescriptorFromPlugin(MelveTia.PLUGIN_ID, "icons/chip.png").createImage();
	private Image featureImage = AbstractUIPlugin
			.imageDescriptorFromPlugin(MelveTia.PLUGIN_ID, "icons/feature.png").createImage();
	private Image openFileImage = AbstractUIPlugin
			.imageDescriptorFromPlugin(MelveTia.PLUGIN_ID, "icons/gotoobj_tsk.png").createImage();
	private Image checkImage=AbstractUIPlugin
			.imageDescriptorFromPlugin(MelveTia.PLUGIN_ID, "icons/yes.png").createImage();
	private Image crossImage=AbstractUIPlugin
			.imageDescriptorFromPlugin(MelveTia.PLUGIN_ID, "icons/no.png").createImage();

	@Override
	public void dispose() {
		// Images are released before super.dispose so that every image created by the field
		// initializers is freed exactly once when the page closes.
		this.chipImage.dispose();
		this.featureImage.dispose();
		this.openFileImage.dispose();
		this.checkImage.dispose();
		this.crossImage.dispose();
		super.dispose();
	}

	protected Control createContents(Composite parent) {
		// Relies on the element set through setElement adapting to IResource; the owning project
		// of that resource is what ProjectDes describes.
		IProject project = getElement().getAdapter(IResource.class).getProject();
		ProjectDes des = new ProjectDes(project);

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		GridData compositeGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(compositeGridData);
		// Parent Project Part
		if (des.hasParentProject()) {
			// Four columns: every row below fills them, either as a 2-span label and a 2-span text
			// field, or as a 2-span label, a 1-span text field and a 1-span button.
			Group parentProjectGroup=createGroup(composite, "QX DSP Project", 4);
			// Project Name
			if (des.getParentProject() != null) {
				this.createLabel(parentProjectGroup, "Project Name:", 2);
				Text projectNameText=this.createText(parentProjectGroup, 2);
				projectNameText.setText(des.getParentProject().getName());
				projectNameText.setEditable(false);
			}
			// Project Path
			this.createLabel(parentProjectGroup, "Project Path:", 2);
			Text pathText = this.createText(parentProjectGroup, 1);
			pathText.setEditable(false);
			pathText.setText(des.getParentProjectPath());
			// Open Path Button
			Button btnPathBrower = this.createBtn(parentProjectGroup, "Open in system explore", this.openFileImage, 1);

			// The button reads the field when it is clicked, not now, so it opens whatever path
			// the field holds at that moment.
			this.linkBtnWithPathText(btnPathBrower, pathText);

			// Chip Family
			this.createLabel(parentProjectGroup, "Chip Family:", 2);
			Text chipFamilyText = this.createText(parentProjectGroup, 2);
			chipFamilyText.setEditable(false);
			chipFamilyText.setText(des.getChipFamliy());

			// Chip Type
			this.createLabel(parentProjectGroup, "Chip Type:", 2);
			Text specialChipText = this.createText(parentProjectGroup, 2);
			specialChipText.setEditable(false);
			// The field stays blank when no specific chip is set, because setText is skipped.
			if(des.getSpecifyChip()!=null)
				specialChipText.setText(des.getSpecifyChip());
			
			// Core Count
			this.createLabel(parentProjectGroup, "Chip Core:", 2);
			Text coreCount = this.createText(parentProjectGroup, 2);
			coreCount.setEditable(false);
			// The core count comes from the chip-to-feature map for the specified chip and is
			// shown as its decimal string, for example 2 becomes "2".
			coreCount.setText(String.valueOf(ChipFeatureMap.getCoreNumber(des.getSpecifyChip())));
			
			// isDual Core
			
			this.createLabel(parentProjectGroup, "Used Core:", 2);
			Text CoreUsed=this.createText(parentProjectGroup, 2);
			CoreUsed.setEditable(false);
			// Shows how many cores the project uses: "2" for a dual-core project, otherwise "1".
			CoreUsed.setText(des.isDualCoreProject()?"2":"1");
			
			// Tool Chain
			this.createLabel(parentProjectGroup, "ToolChain:",2);
			
			Text ToolChain=this.createText(parentProjectGroup,2);
			ToolChain.setEditable(false);
			// Prefers core 0's tool chain and falls back to core 1's; if both are null the field
			// stays empty.
			if(des.getCore0ToolChainName()!=null) {
				ToolChain.setText(des.getCore0ToolChainName());
			}
			else if(des.getCore1ToolChainName()!=null) {
				ToolChain.setText(des.getCore1ToolChainName());
			}
			
			// Tool Home
			this.createLabel(parentProjectGroup, "ToolHome:", 2);
			Text ToolHomePath=this.createText(parentProjectGroup,1);
			ToolHomePath.setEditable(false);
			Button btnCore0ToolHomePathBrower=this.createBtn(parentProjectGroup, "Open in system explore", this.openFileImage, 1);
			// Uses the same core 0 first, core 1 second order as the tool chain row, so both rows
			// describe the same core whenever both values are set.
			if(des.getCore0ToolHome()!=null) 
				ToolHomePath.setText(des.getCore0ToolHome());
			else if(des.getCore1ToolHome()!=null)
				ToolHomePath.setText(des.getCore1ToolHome());
			this.linkBtnWithPathText(btnCore0ToolHomePathBrower, ToolHomePath);
			
		}

		// Two separate tab folders are stacked vertically in the one-column composite, one for
		// cores and one for features, each holding a single tab.
		CTabFolder tabFolder = new CTabFolder(composite, SWT.BORDER);
		GridData tabFolderLayoutData = new GridData(SWT.FILL, SWT.FILL, true, false,2,1);
		tabFolderLayoutData.verticalIndent = 1;
		tabFolder.setLayoutData(tabFolderLayoutData);
		CTabFolder tabFolderChipFeature = new CTabFolder(composite, SWT.BORDER);
		GridData tabFolderChipFeatureLayoutData = new GridData(SWT.FILL, SWT.FILL, true, false,2,1);
		tabFolderChipFeatureLayoutData.verticalIndent = 1;
		tabFolderChipFeature.setLayoutData(tabFolderChipFeatureLayoutData);

// Sub Project Part
		CTabItem tabItemSubProject = new CTabItem(tabFolder, SWT.NONE);
		tabItemSubProject.setText("Cores");
		tabItemSubProject.setImage(this.chipImage);
		
// Feature Part
		CTabItem tabItemFeature = new CTabItem(tabFolderChipFeature, SWT.NONE);
		tabItemFeature.setText("Features");
		tabItemFeature.setImage(this.featureImage);

		Composite tabCompositeFeature = new Composite(tabFolderChipFeature, SWT.NONE);
		tabCompositeFeature.setLayout(new GridLayout(1, false));
	
	    Group featureGroup=new Group(tabCompositeFeature,SWT.NONE);
	    featureGroup.setText("Chip Features");
	    featureGroup.setLayout(new GridLayout(2,false));
	    featureGroup.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));
	    String specifyChip=des.getSpecifyChip();
	    if(specifyChip!=null) {
	    	// Walks the full feature list, but a row is created only when the specified chip
	    	// reports the feature. Nothing is listed when no specific chip is set.
	    	for(String feature:ChipFeatureMap.CHIPFeatures) {
	    		if(ChipFeatureMap.hasFeature(specifyChip, feature))
	    			createCustomCheckbox(featureGroup, feature+": ", ChipFeatureMap.hasFeature(specifyChip, feature));
	    		
	    	}
	    	
	    }
	    tabItemFeature.setControl(tabCompositeFeature);

// Sub Project Part
		Composite tabCompositeChip = new Composite(tabFolder, SWT.NONE);
		tabCompositeChip.setLayout(new GridLayout(1, false));
		if (des.hasCore0Project()) {
			
			// Three columns: the name row is a 1-span label and a 2-span field, and the path row
			// is a 1-span label, a 1-span field and a 1-span button.
			Group core0ProjectGroup=this.createGroup(tabCompositeChip, "Core0 Project", 3);
			/* the last parameter of createLabel(...) and createText(...) is the number of grid columns the control spans */
			this.createLabel(core0ProjectGroup, "Porject Name:",1);
			Text core0NameText = this.createText(core0ProjectGroup, 2);
			core0NameText.setEditable(false);
			core0NameText.setText(des.getcore0Project().getName());
			
			this.createLabel(core0ProjectGroup, "Project Path:",1);
			Text core0PathText = this.createText(core0ProjectGroup, 1);
			core0PathText.setEditable(false);
			// Shows the core project's file-system location rather than its workspace path, so the
			// open button can pass it straight to the system file browser.
			core0PathText.setText(des.getcore0Project().getLocation().toString());

// Path Open Button 
			Button btnCore0PathBrower = this.createBtn(core0ProjectGroup, "Open in system explore",
					this.openFileImage, 1);

			this.linkBtnWithPathText(btnCore0PathBrower, core0PathText);

			// Chip family and type appear inside the core group only when there is no parent
			// group, which would already show them.
			if (!des.hasParentProject()) {
				this.createLabel(core0ProjectGroup, "Chip Family:",1);

				Text chipFamilyText0 = this.createText(core0ProjectGroup, 2);
				chipFamilyText0.setEditable(false);
				chipFamilyText0.setText(des.getChipFamliy());

				this.createLabel(core0ProjectGroup, "Chip Type:",1);
				Text specialChipText0 = this.createText(core0ProjectGroup, 2);
				specialChipText0.setEditable(false);
				if(des.getSpecifyChip()!=null)
					specialChipText0.setText(des.getSpecifyChip());
			}
		}
		// Built the same way as the core 0 group; a project can show either group, both or
		// neither, depending on ProjectDes.
		if (des.hasCore1Project()) {
			Group core1ProjectGroup=this.createGroup(tabCompositeChip, "Core1 Project", 3);
			this.createLabel(core1ProjectGroup, "Porject Name:",1);
			Text core1NameText = this.createText(core1ProjectGroup, 2);
			core1NameText.setEditable(false);
			core1NameText.setText(des.getcore1Project().getName());
			
			this.createLabel(core1ProjectGroup, "Project Path:",1);
			Text core1PathText = this.createText(core1ProjectGroup, 1);
			core1PathText.setEditable(false);
			core1PathText.setText(des.getcore1Project().getLocation().toString());
			
			Button btnCore1PathBrower = this.createBtn(core1ProjectGroup, "Open in system explore",
					this.openFileImage, 1);

			this.linkBtnWithPathText(btnCore1PathBrower, core1PathText);
			
			if (!des.hasParentProject()) {
				this.createLabel(core1ProjectGroup, "Chip Family:",1);

				Text chipFamilyText1 = this.createText(core1ProjectGroup, 2);
				chipFamilyText1.setEditable(false);
				chipFamilyText1.setText(des.getChipFamliy());

				this.createLabel(core1ProjectGroup, "Chip Type:",1);
				Text specialChipText1 = this.createText(core1ProjectGroup, 2);
				specialChipText1.setEditable(false);
				if(des.getSpecifyChip()!=null)
					specialChipText1.setText(des.getSpecifyChip());
			}
		}

		tabItemSubProject.setControl(tabCompositeChip);

		// Each folder gets its only tab selected explicitly so its content is visible when the
		// page opens.
		tabFolder.setSelection(tabItemSubProject);
		tabFolderChipFeature.setSelection(tabItemFeature);
		return composite;
	}


	/**
	 * The lines argument is the GridLayout column count, and it fixes how many spans each row of
	 * children must add up to.
	 */
	private Group createGroup(Composite parent,String title,int lines) {
		Group group=new Group(parent,SWT.NONE);
		group.setText(title);
		group.setLayout(new GridLayout(lines,false));
		GridData groupGridData=new GridData(SWT.FILL,SWT.FILL,true,false);
		group.setLayoutData(groupGridData);
		return group;
	}
	
	private void createLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		GridData labelGridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		label.setLayoutData(labelGridData);
	}
	/**
	 * Builds a two-cell row of a text label and an icon label: the check icon when checked is
	 * true, the cross icon otherwise. It therefore needs a parent with a two-column layout.
	 */
	private void createCustomCheckbox(Composite parent,String labelText,boolean checked) {
	    Label label=new Label(parent,SWT.NONE);
	    label.setText(labelText);
	    Label checkbox=new Label(parent,SWT.NONE);
	    if(checked) {
	        checkbox.setImage(this.checkImage);
	    } 
	    else {
	    	checkbox.setImage(this.crossImage);
	    }
	    checkbox.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,false,false));
	}

	private Button createBtn(Composite parent, String descibe, Image image, int hSpan) {
		Button btn = new Button(parent, SWT.NONE);
		btn.setImage(image);
		// Right-aligned and not grabbing space, so the icon button sits at the end of its row.
		GridData btnGridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		btnGridData.horizontalSpan = hSpan;
		// Size hints copy the image bounds so the button matches its icon; a 16 by 16 icon gives a
		// 16 by 16 button.
		btnGridData.widthHint = image.getBounds().width;
		btnGridData.heightHint = image.getBounds().height;
		btn.setLayoutData(btnGridData);
		// The button shows only an image, so the description reaches the user as its tooltip.
		btn.setToolTipText(descibe);

		return btn;
	}

	private void createLabel(Composite parent, String text, int hSpan) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);

		// Labels are right-aligned in their cells so that the colons line up against the fields to
		// their right.
		GridData labelGridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		labelGridData.horizontalSpan = hSpan;
		label.setLayoutData(labelGridData);
	}

	private Text createText(Composite parent) {
		Text text = new Text(parent, SWT.BORDER);
		GridData textGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		text.setLayoutData(textGridData);
		return text;
	}

	private Text createText(Composite parent, int hSpan) {
		Text text = new Text(parent, SWT.BORDER);
		// The field fills and grabs horizontal space, so it absorbs any extra width the group
		// gets.
		GridData textGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		textGridData.horizontalSpan = hSpan;
		text.setLayoutData(textGridData);

		return text;
	}

	/**
	 * Links an open button to its path field, so every path row shares one click behaviour.
	 */
	private void linkBtnWithPathText(Button btn, Text text) {
		/* open the path shown in the text field when the button is pressed */
		btn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String path = text.getText();

				MelveTia.openSystemFileBrowser(path);
			}
		});
	}

	private static Button createFeatureCheckbox(Composite parent, String label) {
		Button checkbox = new Button(parent, SWT.CHECK);
		checkbox.setText(label);
		checkbox.setEnabled(false);
		checkbox.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
		return checkbox;
	}

	private static void openSystemFileBrowser(String path) {
		try {
			// Desktop.open hands the file or directory to the platform's default handler, which
			// opens a folder in the system file browser.
			Desktop desktop = Desktop.getDesktop();
			File file = new File(path);

			// A missing path is reported on standard output instead of being opened, so the page
			// stays open and the click has no other effect.
			if (file.exists()) {
				desktop.open(file);
			} else {
				System.out.println("The path does not exist: " + path);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

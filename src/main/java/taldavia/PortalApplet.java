/*
 * Builds a portal screen as a Swing applet, or as a window when run from main, from named
 * parameters. The "mod0", "mod1", … values become a document group tree, "cbovalues" becomes a
 * database combo box, and "win0", "win1", … become internal windows on a desktop pane. The primary
 * desktop without an administrator shows only the desktop; every other case puts the tree, combo
 * and a save button beside the desktop in a split pane. Saving posts deleted, changed and new
 * frames and the chosen database to savefram.cgi, then may open chkpasswd.cgi. Choosing another
 * database asks savefram.cgi about each window and reloads those that pass through showframe.cgi.
 */
package taldavia;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.util.StringTokenizer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

public class PortalApplet extends JApplet {	
	private final String PRIMARY_DESKTOP = "Desktop0";
	boolean isStandalone = false;	
	String webServer = "";
	String adminName = "";
	int  userId ;
	String userName = "";
	int  desktopId;
	String desktopName = "";	
	String newDesktop = "";
	String rootDir = "";
	protected boolean isPrimaryDesktop;
	Dimension initAppletArea;	
    JPanel treePanel;
    JComboBox dbList = null;  
    int dbPreviousValue = -1;
    int dbRefreshValue = 0;
    JPanel cboPanel;
    String defaultDb = "";
    JScrollPane treeScrollPane;
    DNDTree docGroupTree;
    MutableTreeNode treeRoot;

    JScrollPane desktopScrollPane; 
    DNDDesktop desktop;
    DesktopManager desktopManager;
    JButton saveDesktop;
    JSplitPane splitPane;

	BorderLayout borderLayout1 = new BorderLayout();

	//Get a parameter from html or, when standalone, from the system properties
	public String getParameter(String key, String def) {
		// Only a null html value falls back to def, so a parameter given as an empty string comes
		// back as "". Standalone runs read Java system properties instead, for example -Dwin0=....
		return isStandalone ? System.getProperty(key, def) :
			(getParameter(key) != null ? getParameter(key) : def);
	}
	//Construct the applet
	public PortalApplet() {
		setBackground(Color.white);
	}
	//Initialize the applet
	public void init() {
		setBackground(Color.white);
		this.showStatus("Initializing Factor Portal. Please wait...");
        //desktop area based on the resolution of screen		
        initAppletArea = Toolkit.getDefaultToolkit().getScreenSize();  		
		// The applet is sized to the whole screen; when run from main it sits in the centre of an
		// 800x600 frame and is laid out to fit it.
		setSize(initAppletArea);
		
		try  {  
			// Any exception from building the layout is only printed, so init returns normally
			// with whatever parts were built.
			jbInit();  
		}  catch(Exception e) {  
			e.printStackTrace();  
		}	
	}
	//Component initialization
	private void jbInit() throws Exception  {
	  /* Use the system look and feel for Swing */
		try {      
			// If the system look and feel cannot be set, Swing keeps its default one.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}  
		catch (Exception exception1) {
		}
	  

	  //get applet parameter from html
		try{      
			// All reads share one try block, so a non-numeric userid or desktopid throws
			// NumberFormatException and the reads after it are skipped, leaving those fields at
			// their initial values. A missing userid or desktopid parses from "-1" to -1.
			this.webServer = getParameter("webserver", "");
			this.adminName = getParameter("adminname", "");
			this.userId = Integer.parseInt(getParameter("userid", "-1"));
			this.userName = getParameter("username", "");
			this.desktopId = Integer.parseInt(getParameter("desktopid", "-1"));
			this.desktopName = getParameter("desktopname", "");	
			this.newDesktop = getParameter("newdesktop", "1");	
			this.rootDir = getParameter("rootdir", "-1");
		}
		catch(Exception exception2) {     
			exception2.printStackTrace(); 
		}
		
		// The match is exact and case-sensitive: "Desktop0" makes this the primary desktop, while
		// "desktop0" does not.
		if(desktopName.equals(PRIMARY_DESKTOP)) {	
			this.isPrimaryDesktop = true;  
		}
		else 
			this.isPrimaryDesktop = false;		

		// This condition is tested again before reading defaultDb, before adding panes and in
		// dbName. In this case treePanel and treeScrollPane stay null, so every one of those tests
		// has to agree with this one.
		if(isPrimaryDesktop && adminName.equals(""))	  						
			;  // Don't need a tree , save button and combo box
		else{
			buildTree();   // build document group tree

			//configure graph panel
			treePanel = new JPanel();
			// treePanel must exist before buildCombo runs, because buildCombo adds its panel to
			// the NORTH of treePanel.
			treePanel.setLayout(borderLayout1);

			saveDesktop = new JButton();
			saveDesktop.setMnemonic('S');
			saveDesktop.setText("Save Desktop");
		  //Create combobox
			buildCombo();
			saveDesktop.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						saveDesktop_actionPerformed(e);
					}
				}
			);

			treePanel.add(treeScrollPane, BorderLayout.CENTER);
			treePanel.add(saveDesktop, BorderLayout.SOUTH);
		}
		
		if(isPrimaryDesktop && adminName.equals("")){
			try{
				// This mode has no combo box, so dbName returns this raw cboselindex string as the
				// database.
				defaultDb = getParameter("cboselindex", "");
			}catch(Exception comboBoxException){
				comboBoxException.printStackTrace();
			}
		}

	  //Create the desktop
		createDesktop();  
		
		if(isPrimaryDesktop && adminName.equals(""))	{  						
			getContentPane().add(desktopScrollPane); // desktop only for the primary desktop without administrator
		}
		else {
			// The tree is on the left and the desktop on the right, with the divider 170 pixels
			// from the left edge.
			splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,treePanel,desktopScrollPane);
			splitPane.setOneTouchExpandable(true);
			splitPane.setDividerLocation(170);
			splitPane.setDividerSize(10);
			treeScrollPane.setMinimumSize(new Dimension(75, 50));
			desktopScrollPane.setMinimumSize(new Dimension(400, 300));
			splitPane.setPreferredSize(new Dimension(800, 600));			
			//Add splitPane to this panel.
			getContentPane().add(splitPane);			
		}
	}
	//Start the applet
	public void start() {		
		// Every internal frame on this desktop is cast to PortalWindow. Only the first frame in
		// getAllFrames order is selected, and a vetoed selection is ignored.
		JInternalFrame[] allFrames = desktop.getAllFrames();
		PortalWindow frame;
		for (int i = 0; i <= allFrames.length - 1; i++){
			frame = (PortalWindow) allFrames[i];
			// fix desktop size and frame location
			desktopManager.fixDesktopSizeAndFrameLocation(frame);
			if(i == 0) {
				try{
					frame.setSelected(true);
				}catch(PropertyVetoException ex){}
			}
		}
		this.showStatus("Ready");
		this.setCursor(new Cursor( Cursor.DEFAULT_CURSOR));
	}
	//Stop the applet
	public void stop() {
	}
	//Destroy the applet
	public void destroy() {
	}
	//Get Applet information
	public String getAppletInfo() {
		return "Factor Portal";
	}
	//Get parameter info
	public String[][] getParameterInfo() {
		return null;
	}
	//Main method for Standalone
	public static void main(String[] args) {
		// isStandalone is set before init, so getParameter reads system properties. For example,
		// on a 1920x1080 screen the 800x600 frame is placed at (560, 240).
		PortalApplet applet = new PortalApplet();
		applet.isStandalone = true;
		applet.setStub(new StandaloneContext());
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setTitle("Factor Portal");
		frame.getContentPane().add(applet, BorderLayout.CENTER);
		applet.init();
		applet.start();
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		frame.setSize(800, 600);
		frame.setLocation((d.width - frame.getSize().width) / 2, (d.height - frame.getSize().height) / 2);
		frame.setVisible(true);
	}
	/**
	 * Each "modN" value has entries separated by "*", and each entry has fields separated by "|":
	 * name|id|mode|type|view. For "Sales*Q1|12|N|G", "Sales" becomes the module node of type "M"
	 * and "Q1" a child with id 12, FMODE_OUTSIDE, type G and view P. StringTokenizer drops empty
	 * tokens, so "Q1||N" shifts the fields and "N" becomes the id.
	 */
	private void buildTree() {
		String reportName = "";
		String reportId = "";
		String reportMode = "";
		String docType = ""; // R for report, G for graph , M for module
		String docGrpView = ""; // defaults to P
		int nodeID = -1, nodeChild=0;
		MutableTreeNode nodeReportTitle = null;    	

		StringTokenizer st1, st2;
		
		String rootParameter = getParameter("root", "");
		if(rootParameter.equals(""))
			rootParameter = "Document Library";
		// The root label comes from the "root" parameter, or "Document Library" when it is empty.
		treeRoot = new DefaultMutableTreeNode (new ReportInfo("X",rootParameter,"root","","X"));		
		
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		this.showStatus("Creating Document Group Tree. Please wait...");

		boolean isModuleTitle;
		int numOfTry = 0;
		// The empty-parameter count is never reset, so loading stops at the second missing index
		// overall, not the second one in a row. With mod0, mod1 and mod3 present, mod2 is the
		// first miss, mod3 still loads, and the loop stops at mod4.
		for(int i=0; i<1000; i++) 
		{
			try{	  
				String modParameter = getParameter("mod" + i, "");
				if (!modParameter.equals("")) 
				{
					st1 = new StringTokenizer(modParameter, "*");
					isModuleTitle = true; 
					nodeChild = 0;
					while (st1.hasMoreTokens()) 
					{
						String reportInfo = st1.nextToken();
						if (!reportInfo.equals("")) 
						{
							st2 = new StringTokenizer(reportInfo, "|");
							reportId = "";
							docType = "";
							docGrpView = "";
							if (st2.hasMoreTokens())
								reportName = st2.nextToken();
							if (!reportName.equals("")) 
							{
								if (st2.hasMoreTokens())
								  reportId = st2.nextToken();
								if (st2.hasMoreTokens())
								  reportMode = st2.nextToken();
								if (reportMode.equals("N"))
								  reportMode = String.valueOf(PortalWindow.FMODE_OUTSIDE);
								else
								  reportMode = String.valueOf(PortalWindow.FMODE_NORMAL);
								if (st2.hasMoreTokens())
								  docType = st2.nextToken();
								if (docType.equals(""))
								  docType = "R";
								if (st2.hasMoreTokens())
								  docGrpView = st2.nextToken();
								if (docGrpView.equals(""))
								  docGrpView = "P";
								if (isModuleTitle)
								{
									// Only the first entry with a non-empty name becomes the
									// module node, built with type "M"; every later entry is added
									// under it.
									nodeReportTitle = new DefaultMutableTreeNode(new ReportInfo("M",reportName,reportId,reportMode,docGrpView));
									isModuleTitle = false;
								} 
								else 
								{
									// nodeChild restarts at 0 for each module, so children keep
									// the order they have in the parameter.
									nodeReportTitle.insert(new DefaultMutableTreeNode(new ReportInfo(docType, reportName, reportId, reportMode, docGrpView)), nodeChild);
									nodeChild ++;  
								}
							}//if (!reportName	                        
						}//if (!reportInfo.equals	           
					}//while (st1.hasMoreTokens())                      
					// nodeID counts only the modules found, so a module after a gap still goes to
					// the next free position under the root.
					nodeID ++;
					treeRoot.insert(nodeReportTitle, nodeID);
				} 
				else 
				{
					numOfTry++;
					if (numOfTry >= 2)
						break;
				}
			}
			catch(Exception exception) {      
				// The catch is inside the loop, so a failure on one index is printed and the scan
				// goes on to the next.
				exception.printStackTrace(); 
			}
		}

		DefaultTreeModel model = new DefaultTreeModel(treeRoot);

		docGroupTree = new DNDTree();
		docGroupTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// The icons are loaded as resources next to the PortalApplet class; DocumentTreeRenderer
		// then swaps the icon for graph leaves.
		DefaultTreeCellRenderer renderer = new DocumentTreeRenderer();
		renderer.setLeafIcon(new ImageIcon(PortalApplet.class.getResource("htmlicon.gif")));
		renderer.setOpenIcon(new ImageIcon(PortalApplet.class.getResource("openfoldericon.gif")));
		renderer.setClosedIcon(new ImageIcon(PortalApplet.class.getResource("foldericon.gif")));
		docGroupTree.setCellRenderer(renderer);

		docGroupTree.setModel(model);
		treeScrollPane = new JScrollPane();   
		treeScrollPane.getViewport().add(docGroupTree, null); 

		this.showStatus("Ready");
		this.setCursor(new Cursor( Cursor.DEFAULT_CURSOR));
	}

  /**
   * "cbovalues" holds name|value pairs separated by "*". The combo box shows each name, and dbName
   * returns the value of the selected pair.
   */
  private void buildCombo(){  
	  	String dbParameter = "";
	  	String dbname = "";
	  	String dbvalue = "";
	  	String selectIndex = "";
		StringTokenizer dbst1,dbst2;
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
        this.showStatus("Creating Database List. Please wait...");
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		
        try{
			dbParameter = getParameter("cbovalues", "");
        }catch(Exception exception1) {      
			exception1.printStackTrace(); 
        }
        
        JLabel banner = new JLabel("Company Database:", SwingConstants.CENTER);
        banner.setBackground(Color.white);
        banner.setOpaque(true);
        
		if(!dbParameter.equals("")) {			
			dbst1 = new StringTokenizer(dbParameter, "*");
			while (dbst1.hasMoreTokens()) 	{
				String dbInfo = dbst1.nextToken();
				if (!dbInfo.equals("")) 
				{
					dbst2 = new StringTokenizer(dbInfo, "|");
					if (dbst2.hasMoreTokens())
						dbname = dbst2.nextToken();
					if (!dbname.equals("")) 
					{
						if (dbst2.hasMoreTokens())
							dbvalue = dbst2.nextToken();
						
						model.addElement(new DataValue(dbname, dbvalue));
					}
				}
			}
			
			// The same parameter also feeds defaultDb on the primary desktop without an
			// administrator.
			selectIndex = getParameter("cboselindex", "");
			
			dbList = new JComboBox(model);   
			if (!selectIndex.equals("")) 
			{
				// dbRefreshValue keeps the starting index so that the listener added below can
				// tell a real change from a re-selection. Because the index is set before the
				// listener is added, the first selection starts no refresh.
				dbRefreshValue = Integer.parseInt(selectIndex);
				dbList.setSelectedIndex(dbRefreshValue);  // 0 means selected the first item 
			}
			
			// With exactly one database there is nothing to choose, so the box is shown disabled.
			if(dbList.getItemCount() == 1) {
				dbList.setEnabled(false);
			}
			
			dbList.addActionListener( 
					new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								refresh_single_graph_frame_actionPerformed(e);
							}
						}
					);
			//configure graph control panel			
			cboPanel = new JPanel();
			cboPanel.setLayout(new BorderLayout());
			cboPanel.add(banner, BorderLayout.WEST);
			cboPanel.add(dbList, BorderLayout.SOUTH);
			cboPanel.setBackground(Color.white);
			treePanel.add(cboPanel, BorderLayout.NORTH);			
		}
		
		this.showStatus("Ready");
		this.setCursor(new Cursor( Cursor.DEFAULT_CURSOR));
  }  	
    
    private void createDesktop()
	{	
		Point winLocation = null;
        String winUrl = "";
        String winTitle = "";
        String docGrpView = "";
        int frameId = -1;
		int winHeight = -1;
		int winWidth = -1;
		int winTop = -1;
		int winLeft = -1;
		int winMode = PortalWindow.FMODE_NORMAL;
		String winParameter;
		int numOfTry;
		StringTokenizer st1;
		  //Create desktop
		desktopScrollPane = new JScrollPane(); 
		// The desktop is given this applet so that it can call back into it.
		desktop = new DNDDesktop(this);
		Color desktopBackColor = new Color(0, 72, 108); 
		desktop.setBackground(desktopBackColor);
		desktop.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
		desktopScrollPane.getViewport().add(desktop, null);
            		  
		// This same manager is used later by start to fix the desktop size and frame locations.
		desktopManager = new DesktopManager(desktop);
		desktop.setDesktopManager(desktopManager);
		  
		setCursor(new Cursor( Cursor.WAIT_CURSOR));
		this.showStatus("Creating Frames. Please wait...");

		numOfTry = 0;
		// Each "winN" value is frameId|url|title|left|top|width|height|mode|view. Up to 100 are
		// read, and the scan stops after the second empty one overall, as in buildTree.
		for(int i=0; i<100; i++) 
		{
			try  			
			{	  
				winParameter = getParameter("win"+i, "");
				if(winParameter.equals("")) {	  
					numOfTry++;
					if (numOfTry >= 2)
					break;
				}
				else{
					// Every field is reset for each window, so a value left out falls back to -1,
					// FMODE_NORMAL or "" rather than the previous window's value.
					winLocation = null;				
					frameId = -1;
					winMode = PortalWindow.FMODE_NORMAL;
					winUrl = "";
					winTitle = "";
					winHeight = -1;
					winWidth = -1;
					winTop = -1;
					winLeft = -1;				
					docGrpView = "";
				
					st1 = new StringTokenizer(winParameter, "|");
					if (st1.hasMoreTokens())
						frameId = Integer.parseInt(st1.nextToken());
					
					if (st1.hasMoreTokens())
						winUrl = st1.nextToken();
					
					if (st1.hasMoreTokens())
						winTitle = st1.nextToken();
					
					if (st1.hasMoreTokens())
						winLeft = Integer.parseInt(st1.nextToken());
					
					if (st1.hasMoreTokens())
						winTop = Integer.parseInt(st1.nextToken());
					
					if (st1.hasMoreTokens())
						winWidth = Integer.parseInt(st1.nextToken());
					
					if (st1.hasMoreTokens())
						winHeight = Integer.parseInt(st1.nextToken());
					
					// If left and top are both missing, the location is (-1, -1).
					winLocation = new Point(winLeft,winTop);
					
					if (st1.hasMoreTokens())
						winMode = Integer.parseInt(st1.nextToken());
					
					if (st1.hasMoreTokens())
						docGrpView = st1.nextToken();
					if (docGrpView.equals(""))
						docGrpView = "P";
					
					// On the primary desktop the stored mode is ignored: FMODE_ANCHOR without an
					// administrator, FMODE_ADD_PRIMARY with one.
					if (isPrimaryDesktop) { // primary desktop overrides the frame mode
						if (adminName.equals(""))
							winMode = PortalWindow.FMODE_ANCHOR;
						else
							winMode = PortalWindow.FMODE_ADD_PRIMARY;
					}
						
					// Title and url are passed as one "title|url" string.
					desktop.createWindow(this, frameId, webServer, winTitle+"|"+winUrl,
										winLocation, winWidth, winHeight, winMode, docGrpView);
				}
			} catch(Exception exception3) {      
				// A non-numeric id, position, size or mode throws here, so only that window is
				// skipped and the scan goes on.
				exception3.printStackTrace(); 
			}
		}
		this.showStatus("Ready");
		this.setCursor(new Cursor( Cursor.DEFAULT_CURSOR));
	} 
	
  void saveDesktop_actionPerformed(ActionEvent e) //save frames and desktop info, then run chkpasswd.cgi
  {	
	    // Frame changes are saved first, then the database choice, and only after that may the
	    // page move to chkpasswd.cgi.
	    if(desktop.getStatusChanged())
			this.saveDesktopSettings();
					
		// dbPreviousValue starts at -1, so the first click with a selected item always posts the
		// database. For example, userId 7, desktopId 3 and database "sales" give
		// "TYPE=S&USERID=7&DESKTOP=3&DATABASE=sales&ROOTDIR=…".
		if(dbList != null && dbPreviousValue != dbList.getSelectedIndex()) {
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			this.showStatus("Saving Default Database. Please wait...");
	
			String formData = "TYPE=S&USERID=" + userId + "&DESKTOP=" + desktopId + "&DATABASE=" + dbName() + "&ROOTDIR=" + rootDir;
			URLControl.urlPostData(webServer + "savefram.cgi", formData);
			
			// Remembering the saved index stops later clicks from posting the same database again.
			dbPreviousValue = dbList.getSelectedIndex();
			this.showStatus("Ready");
			this.setCursor(new Cursor( Cursor.DEFAULT_CURSOR));						
		}		
		
		String urlString = webServer + "chkpasswd.cgi"; 
		String formData;
		// When an administrator name is set, it is sent in place of the user's own name.
		if(adminName.equals(""))
			formData = "USERNAME=" + userName + "&HANDSHAKE=YOUR_HANDSHAKE";
		else
			formData = "USERNAME=" + adminName + "&HANDSHAKE=YOUR_HANDSHAKE";
		formData = formData + "&ROOTDIR=" + rootDir;	
		
		// Because && binds tighter than ||, this means: newdesktop is "0", or an administrator
		// other than the user is signed in, or the desktop has no frames.
		if(newDesktop.equals("0") || !adminName.equals("") && !adminName.equals(userName) || desktop.getAllFrames().length==0)
			URLControl.displayURL(this, urlString + "?" + formData, "");
  }
    
  private void saveDesktopSettings(){ //after checking the desktop changes, this program will call save frame
		String postReturn;
		JInternalFrame[] allFrames;
		PortalWindow frame;
		boolean bInsertOK;
		boolean bAlreadyShowMsg = false;
	
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		this.showStatus("Saving Desktop Settings. Please wait...");
		
		// Deletions are posted before any insert or update, all in one request with the
		// deleted-frames string as FRAMEID; the deleted count is then reset.
		String deletedFrames = desktop.getDeletedFrames();
		if(!deletedFrames.equals("")){
			deleteFrameSettings(deletedFrames);
			desktop.resetCountDeletedFrame();
		}
		
		allFrames = desktop.getAllFrames();
		for (int i = 0; i <= allFrames.length - 1; i++){
			frame = (PortalWindow) allFrames[i];
			// Anchor frames are skipped, and those are the only mode createDesktop gives frames on
			// the primary desktop without an administrator.
			if(frame.getFrameMode() != PortalWindow.FMODE_ANCHOR){
				// A positive id means the frame already has a server row and gets an update "U";
				// any other id gets an insert "I".
				if(frame.getFrameId() > 0)
					saveFrameSettings("U", frame);
				else{
					postReturn = saveFrameSettings("I", frame);	
					bInsertOK = false;				
					// A reply such as "PASS|42" gives the frame id 42, so its next save becomes an
					// update.
					if(postReturn.startsWith("PASS")){
						StringTokenizer st1 = new StringTokenizer(postReturn, "|");
						if (st1.hasMoreTokens())
							st1.nextToken(); // skip the status token
						String frameId = "";
						if (st1.hasMoreTokens())
							frameId = st1.nextToken();
						if(!frameId.equals("")){
							frame.setFrameId(Integer.parseInt(frameId));
							bInsertOK = true;
						}
					}
					if(!bInsertOK){
						// A failed insert leaves id -1, so the next save tries the insert again.
						// Only one error dialog is shown per save, however many inserts fail.
						frame.setFrameId(-1);
						if(!bAlreadyShowMsg){
							JOptionPane.showMessageDialog(this,"Failed to save the Desktop Settings.", "Error", JOptionPane.ERROR_MESSAGE);
							bAlreadyShowMsg = true;
						}
					}
				}
			}
		}
		this.showStatus("Ready");
		this.setCursor(new Cursor( Cursor.DEFAULT_CURSOR));		
		// The changed flag is cleared so that the next click skips this method unless the desktop
		// changes again.
		desktop.setStatusChanged(false);
	}	
	  
	private String saveFrameSettings(String actionType, PortalWindow inFrame){
		String postResult;
		String frameSettings = inFrame.getPostSettings();
		  
		// The frame's own settings string is placed between the desktop fields and the database
		// field. The reply text is returned unchanged apart from the https case below.
		String formData = "TYPE=" + actionType + "&USERID=" + userId + "&DESKTOP=" + desktopId + "&" + frameSettings + "&DATABASE=" + dbName() + "&ROOTDIR=" + rootDir;
		  
		postResult = URLControl.urlPostData(webServer + "savefram.cgi", formData);	
		System.out.println("webServer.substring(0,5)=" + webServer.substring(0,5) + "\npostResult.length()=" + postResult.length()); // debug for ssl
		if(webServer.substring(0,5).equals("https") && actionType.equals("I") && postResult.length() == 0) // an empty https insert reply is a failed insert, as over http
			postResult = "FAIL";
		return postResult;
	}
	
	private void deleteFrameSettings(String inDeletedFrames){
		// The same savefram.cgi endpoint is used, with TYPE=D.
		String formData = "TYPE=D&USERID=" + userId + "&DESKTOP=" + desktopId + "&FRAMEID=" + inDeletedFrames + "&ROOTDIR=" + rootDir;
		  
		URLControl.urlPostData(webServer + "savefram.cgi", formData);
	}
   
  void refresh_single_graph_frame_actionPerformed(ActionEvent e) {
		// The combo box fires even when the same item is chosen again; comparing with
		// dbRefreshValue limits refreshes to real changes.
		if(dbRefreshValue != dbList.getSelectedIndex()){	
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			this.showStatus("Refresh Frames. Please wait...");
								
			refreshsingleframe();
			dbRefreshValue = dbList.getSelectedIndex();		

			this.showStatus("Ready");
			this.setCursor(new Cursor( Cursor.DEFAULT_CURSOR));
		}
  }
  
  private void refreshsingleframe () //refresh frame after changing database from combobox
  {
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		this.showStatus("Refresh Frames. Please wait...");
				
		JInternalFrame[] allFrames = desktop.getAllFrames();
		PortalWindow frame;
		
		String postReturn, urlLink;
		
		for (int i = 0; i <= allFrames.length - 1; i++){			
			  frame = (PortalWindow) allFrames[i];
			  // Anchor frames are left alone. Each other frame is first checked with TYPE=C and
			  // its DocumentId, and only a reply starting with "PASS" makes it reload with the new
			  // dbName.
			  if(frame.getFrameMode() != PortalWindow.FMODE_ANCHOR){
				frame.getPostSettings(); 	  	
				
				String formData = "TYPE=C&DOCID=" + frame.DocumentId + "&ROOTDIR=" + rootDir;
				postReturn = URLControl.urlPostData(webServer + "savefram.cgi", formData);	
				if(postReturn.startsWith("PASS")){
					urlLink = webServer + "showframe.cgi?USERNAME=" + userName + "&DOCID=" + frame.DocumentId + "&ADMINNAME=" + adminName 
								+ "&DESKTOPID=" + desktopId + "&DATABASE=" + dbName() + "&ROOTDIR=" + rootDir;
								  
					frame.RefreshURL(urlLink);
				}
			  }
		}
		
		this.showStatus("Ready");
		this.setCursor(new Cursor( Cursor.DEFAULT_CURSOR)); 		
  }
  
  /**
   * Gives leaf nodes whose ReportInfo type is "G" the execugraph icon; every other node keeps the
   * icon chosen by the base renderer.
   */
  private class DocumentTreeRenderer extends DefaultTreeCellRenderer {       
	ImageIcon execugraphIcon = new ImageIcon(PortalApplet.class.getResource("execugraph.gif"));
       
	public DocumentTreeRenderer() {
    }

	public Component getTreeCellRendererComponent(JTree tree,Object value,boolean sel,boolean expanded,boolean leaf,int row,boolean hasFocus) {        
		// The base call sets the text and default icon first, so setting the icon afterwards
		// overrides only the icon.
		super.getTreeCellRendererComponent( tree, value, sel,expanded, leaf, row,hasFocus);
		 
		if(leaf && isExecuGraph(value)) // to find ExecuGraph type
			setIcon( execugraphIcon );	 
		return this;
    }

    protected boolean isExecuGraph(Object value)
	{
		String docType;   	
		ReportInfo nodeInfo;
		// Every node built by buildTree is a DefaultMutableTreeNode holding a ReportInfo, and
		// these casts depend on that.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;    	
		nodeInfo = (ReportInfo) node.getUserObject();
		docType = nodeInfo.getNodeType();
		if(docType.equals("G"))
			return true;
		else
			return false;
   }   
  
  
  }
  
    /**
     * Three cases: the primary desktop without an administrator returns defaultDb, a combo box
     * returns the selected item's value, and otherwise "" is returned.
     */
    public String dbName()
	{
		if(isPrimaryDesktop && adminName.equals(""))
			return defaultDb;

		if(dbList != null)
		{
			DataValue dbData = (DataValue)dbList.getSelectedItem();
			return dbData.getValue();  
		}
		else
			return "";			
	}
  	
  /**
   * Combo box item that shows its description, because JComboBox displays toString, while getValue
   * supplies the database value to post.
   */
  public class DataValue {
	  String m_desc = "";
	  String m_value = "";
  
	  public DataValue(String desc, String value) {      
	  	m_desc = desc;    
	  	m_value = value;
	  }
  
	  public String toString() {
	  	return m_desc;
	  }
  
	  public String getName() {
	  	return m_desc;
	  }
  
	  public String getValue() {
	  	return m_value;
	  }
  
   }
}

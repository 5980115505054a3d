/*
 * Holds the five text fields of one report entry; toString gives only the description, while
 * getFullString joins all five with "|".
 */
package taldavia;

public class ReportInfo
{
    private String nodeType;
    private String nodeDesc;
    private String nodeId;
    private String nodeShowMode;
    private String nodeDocGrpView;
    
    public ReportInfo(String inNodeType, String inDesc, String inId, String inShowMode, String inDocGrpView)
    {
        nodeType = inNodeType;
        nodeDesc = inDesc;
        nodeId = inId;
        nodeShowMode = inShowMode;
        nodeDocGrpView = inDocGrpView;
    }
    
    public String toString()
    {
        return nodeDesc;
    }
    
    public String getNodeType()
    {
        return nodeType;
    }
    
    public String getNodeId()
    {
        return nodeId;
    }
    
    /**
     * An empty mode is replaced by "2" (FMODE_NORMAL) and kept, so getFullString shows an empty
     * mode before the first getMode call and "2" after it.
     */
    public String getMode()
    {
        if(nodeShowMode.equals(""))
            nodeShowMode = String.valueOf(PortalWindow.FMODE_NORMAL);
        return nodeShowMode;
    }
    
    public String getNodeDocGrpView()
    {
        return nodeDocGrpView;
    }
    
    public String getFullString()
    {
        // Fields go in the order description, id, mode, type, view, not constructor order: ("R",
        // "Sales", "12", "1", "v") gives "Sales|12|1|R|v".
        return nodeDesc + "|" + nodeId + "|" + nodeShowMode + "|" + nodeType + "|" + nodeDocGrpView;
    }
}

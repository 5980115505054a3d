/*
 * Checks the tree's renderer and its drag source. Groups are expected to draw with the renderer's
 * closed folder icon and documents with its leaf icon, except graphs, with G in the fourth field,
 * which get another icon. A drag gesture should start a drag only when the selected node is
 * neither the root nor of mode 3, and the dragged text is the node string.
 */
package taldavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import org.junit.Test;

/** Groups as folders, documents as leaves, graphs with their own icon; what can be dragged. */
public class TreeTest extends PortalTestBase {

    @Test
    public void treeShowsGroupsDocumentsAndGraphs() throws Exception {
        PortalApplet applet = start("mod0=Sales|10|Y|M|O*Monthly|21|Y|R|P*Revenue|22|Y|G|P");
        JTree tree = applet.docGroupTree;
        DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) tree.getCellRenderer();
        TreeNode group = applet.treeRoot.getChildAt(0);
        assertSame(renderer.getClosedIcon(), icon(tree, group, false));
        assertSame(renderer.getLeafIcon(), icon(tree, group.getChildAt(0), true));
        assertNotSame(renderer.getLeafIcon(), icon(tree, group.getChildAt(1), true));
    }

    static Object icon(JTree tree, Object node, boolean leaf) {
        // Asks the renderer for the label it would draw for the node, unselected, collapsed and in
        // row 0, and reads that label's icon.
        return ((JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, false, leaf, 0, false)).getIcon();
    }

    @Test
    public void rootAndMode3NodesCannotBeDragged() throws Exception {
        PortalApplet applet = start("mod0=Sales|10|Y|M|O*Monthly|21|Y|R|P", "mod1=Finance|11|N|M|P");
        DNDTree tree = applet.docGroupTree;
        List<String> dragged = new ArrayList<>();
        // Replacing the tree's drag source records the string that would be dragged instead of
        // starting a native drag.
        tree.dragSource = new DragSource() {
            public void startDrag(DragGestureEvent trigger, Cursor cursor, Transferable text, DragSourceListener listener) {
                try {
                    dragged.add((String) text.getTransferData(DataFlavor.stringFlavor));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        };
        MouseEvent press = new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1);
        // The gesture needs a recognizer and a press event to be built, and the same gesture is
        // reused for every row, since only the selected node should decide what is dragged.
        DragGestureEvent gesture = new DragGestureEvent(DragSource.getDefaultDragSource()
                .createDefaultDragGestureRecognizer(tree, DnDConstants.ACTION_MOVE, tree),
                DnDConstants.ACTION_MOVE, new Point(5, 5), List.of(press));
        // The refused nodes come first, so a single Sales entry shows that neither of them was
        // dragged.
        for (int row : new int[] {0, 2, 1}) { // the root, Finance (mode 3), Sales
            tree.setSelectionRow(row);
            tree.dragGestureRecognized(gesture);
        }
        assertEquals(List.of("Sales|10|2|M|O"), dragged);
    }
}

/*
 * Wraps a component and its title for drag and drop, using the flavor array kept in
 * DockablePanel.flavors.
 */
package de.bramezo.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;

class ComponentTransferable implements Transferable
{
   JComponent component;
   String title;
   public  ComponentTransferable(JComponent c, String title) { 
         this.component = c;
         this.title = title;
         try {
            // Slot 0 is filled on the first construction and then shared by every instance; a
            // JVM-local object reference keeps the transfer inside this JVM.
            if(DockablePanel.flavors[0] == null)
               DockablePanel.flavors[0] = new DataFlavor("application/x-java-jvm-local-objectref;class="+DockablePanel.class.getName());
         }
         catch(ClassNotFoundException e){e.printStackTrace();}
      }

      public DataFlavor[] getTransferDataFlavors() { return DockablePanel.flavors; }
      public boolean isDataFlavorSupported(DataFlavor flavor) { return flavor.equals(DockablePanel.flavors[0]); }
      /**
       * Returns the title and the component as a two-element array, whatever flavor is asked for.
       */
      public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException { 
         return new Object[]{title,component};
      }
}

/*
 * Tree entry holding a description, an arbitrary reference and a parent link, with an indent one
 * deeper than its parent and an open flag. isRevealed climbs the parents to decide visibility and
 * caches the result until invalidate is called.
 */
package cchat.client.comp;

public class DirItem
{ protected boolean isOpen=false;
  protected boolean isDrawer;
  protected String itemDesc=null;
  protected Object itemContents=null;
  protected int indentLevel;
  protected DirItem parent;
  protected boolean revealed;
  protected boolean revealedValid;

  public boolean isOpen()
  { return isOpen;
  }

  public void close()
  { isOpen=false;
  }

  public void open()
  { isOpen=true;
  }

  /**
   * Revealed when there is no parent or every ancestor is open. The cache is not refreshed when an
   * ancestor opens or closes, so invalidate must be called on affected items. For example, an item
   * under open A, which is under closed B, gives false.
   */
  public boolean isRevealed()
  { if (!revealedValid)
    { if (parent==null) { revealed=true; }
      else if (parent.isOpen())
      { revealed = parent.isRevealed();
      }
      else
      { revealed=false;
      }
    }
    revealedValid=true;
    return revealed;
  }

  public void invalidate()
  { revealedValid=false;
  }

  public void setDrawer(boolean dr)
  { isDrawer=dr;
  }

  public boolean isDrawer()
  { return isDrawer;
  }

  public void setIndent(int i)
  { indentLevel=i;
  }

  public int getIndent()
  { return indentLevel;
  }

  public DirItem getParent()
  { return parent;
  }
  public DirItem()
  { isDrawer=false;
    indentLevel=0;
    parent=null;
    revealed=false;
    revealedValid=false;
  }

  public DirItem(String t, Object c, DirItem p, boolean drwr)
  { this(t,c,p);
    setDrawer(drwr);
  }

  public DirItem(String t, Object c, DirItem p)
  { this(t,c);
    // A child of an item at indent 2 gets indent 3.
    if (p!=null) { indentLevel=p.getIndent()+1; }
    parent=p;
  }

  public DirItem(String t, Object c)
  { this(t);
    setReference(c);
  }

  public DirItem(String t)
  { this();
    setDescription(t);
  }

  /**
   * Copies t; a null t throws NullPointerException.
   */
  public void setDescription(String t)
  { itemDesc=new String(t);
  }

  public void setReference(Object ref)
  { itemContents=ref;
  }

  public Object getReference()
  { return itemContents;
  }

  public String getDescription()
  { return itemDesc;
  }
}

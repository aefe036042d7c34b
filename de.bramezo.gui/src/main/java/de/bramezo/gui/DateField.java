/*
 * A Swing component for entering a date as dd.mm.yyyy text, with an optional button that opens a
 * shared DateSelector dialog. Key, mouse and focus handlers keep one character selected, so each
 * typed digit overwrites in place and the dots at indices 2 and 5 are skipped. getDate parses the
 * text back through a static GregorianCalendar that all instances share. checkDate colours the
 * field red when the text is neither the placeholder pattern nor a valid date. Dates picked with
 * the button are passed on to registered listeners as "dateSelected" action events.
 */
package de.bramezo.gui;

import de.bramezo.util.rcp.RCPUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class DateField extends JComponent implements ActionListener, KeyListener, FocusListener{
  
  private static DateSelector dateSelector;
  /**
   * Shared by every instance and overwritten by both setDate and getDate, so its state between
   * calls carries no meaning.
   */
  private static GregorianCalendar cal=new GregorianCalendar(0,0,1,0,0,0);
  private JTextField textField;
  private JButton graphical;
  private List<ActionListener>actionListeners=new ArrayList<ActionListener>();
  
  public DateField(){
    this(null);
  }
  
  public DateField(Date date){
    this(date, true);
  }
  
  public DateField(Date date, boolean graphical){
    createViews(graphical);
    textField.addKeyListener(this);
    textField.addFocusListener(this);
    // A plain click (no drag selection) selects the character at the caret; a caret at 2 or 5 sits
    // just after a day or month digit, so it is pulled back to select that digit.
    textField.addMouseListener(new MouseAdapter(){
      public void mouseClicked(java.awt.event.MouseEvent e){
        if(textField.getSelectedText()==null){
          super.mouseClicked(e);
          int pos=textField.getCaretPosition();
          if(pos==2){pos=1;}
          if(pos==5){pos=4;}
          setSelectionTo(pos);
        }
      }
    });
    setDate(date);
  }
  
  /**
   * Registered on both this component and the text field, so clicks on the text field also reach
   * the listener.
   */
  public synchronized void addMouseListener(java.awt.event.MouseListener l) {
    super.addMouseListener(l);
    textField.addMouseListener(l);
  }

  public void addKeyListener(KeyListener kl){
    textField.addKeyListener(kl);
  }
  
  public void removeKeyListener(KeyListener kl){
    textField.removeKeyListener(kl);
  }
  
  public void setEnabled(boolean b){
    textField.setEnabled(b);
    if(graphical!=null){graphical.setEnabled(b);}
  }
  
  public void setToolTipText(String text){
    super.setToolTipText(text);
    textField.setToolTipText(text);
    if(graphical!=null){graphical.setToolTipText(text);}
  }
  
  /**
   * Pads day and month to two digits and the year to four, e.g. 5 March 987 becomes "05.03.0987";
   * null shows the localized pattern text instead.
   */
  public void setDate(Date date){
    if(date!=null){
      cal.setTime(date);
      int d = cal.get(GregorianCalendar.DATE);
      int m = cal.get(GregorianCalendar.MONTH) + 1;
      int y = cal.get(GregorianCalendar.YEAR);
      String text=(""+(d<10?"0"+d:""+d));
      text+="."+(m<10?"0"+m:""+m);
      String sy=""+y;
      while (sy.length()<4){
        sy="0"+sy;
      }
      text+="."+sy;
      textField.setText(text);
    }else{
      textField.setText(Localize.getString("DateField.datePattern.text"));
    }
  }
  
  /**
   * Demo frame with one preset field and one empty field.
   */
  public static void main(String[] arg){
    RCPUtilities.initFactories();
    JFrame f=new JFrame();
    f.getContentPane().setLayout(new GridLayout(2, 1));
    f.getContentPane().add(new DateField(new de.bramezo.util.rcp.Date("12.03.1999").getDate()));
    f.getContentPane().add(new DateField());
    f.setSize(400, 400);
    f.setVisible(true);
  }
  
  /**
   * Returns null on a missing token, a non-numeric token or any other exception, through the empty
   * catch. Time-of-day fields are not reset, so they keep whatever an earlier call left in the
   * shared calendar.
   */
  public Date getDate(){
    Date date=null;
    try{
      StringTokenizer tk=new StringTokenizer(textField.getText(),".");
      int d=Integer.parseInt(tk.nextToken());
      int m=Integer.parseInt(tk.nextToken())-1;
      int y=Integer.parseInt(tk.nextToken());
      cal.set(y,m,d);
      if(cal.get(GregorianCalendar.ERA)!=GregorianCalendar.AD){
        cal.set(GregorianCalendar.ERA,GregorianCalendar.AD);
      }
      int day=cal.get(GregorianCalendar.DATE);
      int month=cal.get(GregorianCalendar.MONTH);
      int year=cal.get(GregorianCalendar.YEAR);
      // the lenient calendar rolls invalid input over; reject it
      if(year!=y || month!=m || day!=d){
        return date;
      }
      date=cal.getTime();
    }catch(Exception e){}
    return date;
  }
  
  private void createViews(boolean graphic){
    setLayout(new BorderLayout(4,0));
    textField=createTextField();
    add(textField, BorderLayout.CENTER);
    // Created lazily once and then reused by every DateField.
    if(dateSelector==null){
      dateSelector=new DateSelector(new Date());
    }
    if(graphic){
      // Falls back to a small blue square when the image resource is absent.
      java.net.URL url=getClass().getResource("/media/_date.png");
      graphical=new NoFocusButton();
      if(url!=null){
        graphical.setIcon(new ImageIcon(url));
      }else{
        graphical.setIcon(new ColorIcon(Color.blue,10,10));
      }
      graphical.setBorder(BorderFactory.createEmptyBorder());
      graphical.setFocusPainted(false);
      graphical.setMargin(null);
      graphical.setOpaque(false);
      add(graphical, BorderLayout.EAST);
      graphical.addActionListener(this);
    }
  }
  
  protected JTextField createTextField(){
    return new DateTextField(Localize.getString("DateField.datePattern.text"));
  }
  
  public void setBackground(Color col){
    super.setBackground(col);
    if(textField!=null){
      textField.setBackground(col);
    }
  }
  
  public void setForeground(Color col){
    super.setForeground(col);
    if(textField!=null){
      textField.setForeground(col);
    }
  }
  
  public void actionPerformed(ActionEvent e){
    // Opens with the currently parsed date, which is null if the text is invalid; listeners are
    // notified even when the dialog returns null and the field falls back to the pattern.
    Date date=dateSelector.showDialog(this,getDate(),"",null);
    setDate(date);
    checkDate();
    ActionEvent evt=new ActionEvent(this, 0, "dateSelected");
    for(int i=0; i<actionListeners.size(); i++){
      ActionListener al=actionListeners.get(i);
      al.actionPerformed(evt);
    }
  }
  
  public void keyReleased(java.awt.event.KeyEvent e){}
  
  /**
   * After setSelectionTo the caret sits one past the selected character, which the arithmetic
   * below relies on.
   */
  public void keyPressed(java.awt.event.KeyEvent e){
    int key=e.getKeyCode();
    int pos=textField.getCaretPosition();
    if(key==KeyEvent.VK_DELETE){
      setDate(null);
      setSelectionTo(0);
      e.consume();
    }else if(key==KeyEvent.VK_LEFT || key==KeyEvent.VK_BACK_SPACE){
      // Steps back two to reach the previous character; from caret 4 or 7 it steps back three to
      // skip the dot, e.g. caret 4 (month digit at 3 selected) selects index 1.
      int mov=2;
      if(pos==4){mov=3;}
      if(pos==7){mov=3;}
      setSelectionTo(pos-mov);
      e.consume();
    }else if(key==KeyEvent.VK_RIGHT){
      // The caret is already one past the selection, so selecting at it moves to the next
      // character.
      setSelectionTo(pos);
      e.consume();
    }else if(key==KeyEvent.VK_TAB){
      // Tab is left unconsumed so focus traversal still works.
      return;
    }
  }
  
  /**
   * Indices outside 0..9 wrap to the first character; the dot indices 2 and 5 move forward to the
   * following digit.
   */
  private void setSelectionTo(int index){
    if(index>=10 || index<0){
      index=0;
    }
    if(index==2){
      index=3;
    }
    if(index==5){
      index=6;
    }
    textField.select(index,index+1);
  }
  
  public void keyTyped(java.awt.event.KeyEvent e){
    char ch=e.getKeyChar();
    // The caret follows the selected character, so one less is that character's index.
    int pos=(textField.getCaretPosition()-1);
    if(pos<0){pos=0;}
    if(Character.isDigit(ch)){
      setSelectionTo(pos);
      textField.replaceSelection(String.valueOf(ch));
      setSelectionTo(pos+1);
      e.consume();
    }else{
      // Non-digits are swallowed so the fixed layout cannot be broken by typing.
      e.consume();
    }
    checkDate();
  }
  
  protected void checkDate(){
    if(textField.getText().equals(Localize.getString("DateField.datePattern.text")) || getDate()!=null){
      if(!textField.isEditable()){
        setBackground(UIManager.getColor("TextField.inactiveBackground"));
      }else{
        setBackground(UIManager.getColor("TextField.background"));
      }
    }else{
      setBackground(new Color(255, 100, 100));
    }
  }

  public void focusGained(java.awt.event.FocusEvent e){
    setSelectionTo(0);
  }

  public void focusLost(java.awt.event.FocusEvent e){
  }
  
  /**
   * Stops layouts from shrinking the field below its preferred size.
   */
  public Dimension getMinimumSize(){
    return getPreferredSize();
  }
  
  public Dimension getPreferredSize(){
    return super.getPreferredSize();
  }
  
  /**
   * Kept out of focus traversal so Tab moves between text fields only.
   */
  class NoFocusButton extends JButton{
    public boolean isFocusTraversable(){
      return false;
    }
  }
  
  protected JTextField getTextField(){
    return textField;
  }
  
  /**
   * Null listeners are ignored; listeners fire in the order they were added.
   */
  public void addActionListener(ActionListener l) {
     if ( l != null ){
        actionListeners.add(l);
      }
   }

  public void removeActionListener(ActionListener l) {
     actionListeners.remove(l);
  }
  
  /**
   * Sample ten-character text used only to size every DateTextField for a full date.
   */
  private static JTextField prefSizeProvider=new JTextField("22.22.2222");
  
  public class DateTextField extends JTextField{
    public DateTextField(String text) {
      super(text);
    }
    public DateTextField(){
      super();
    }
    public Dimension getPreferredSize(){
      return prefSizeProvider.getPreferredSize();
    }
    // only accept pasted text that fits the dd.mm.yyyy length
    public void paste(){
      String txt=getText();
      // Selecting everything makes the paste replace the whole text, and the old text is restored
      // if the result is not ten characters long.
      selectAll();
      super.paste();
      if(getText().length()!=10){
        setText(txt);
      }
    }
  }
  
}

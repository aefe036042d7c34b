package de.bramezo.gui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * The ENumericField handles numeric inputs. The following
 * Features are available:
 * <ul>
 * <li>Minimum and maximum value</li>
 * <li>Number of Decimals</li>
 * </ul>
 */
public class ENumericField extends JTextField implements KeyListener
{
    public static final String NEW_VALUE = "New Value";
    public static final String INVALID_VALUE = "Invalid Value";
    
    // All input checks within the ENumericField use this delimeter
    private char decimalDelimeter = '.';
    /**
     * -1 means any number of decimals; 0 forbids the delimiter.
     */
    private int decimalPointNumber = -1;
    private double minValue = -9999999999999.;
    private double maxValue = 9999999999999.;
    private double currentValue;
    
    private List<ActionListener> listener;
    
    /**
     * Creates an empty ENumericField. 
     */
    public ENumericField( int columns)
    {
        super( columns);
        setText("");
        addKeyListener( this);
        // Weil bei Deutschen immer das Komma verwendet wird,
        // bei Amerikanern der Punkt, setze ich standardmäßig diesen
        // ein...
        if( Locale.getDefault().getLanguage().equals( Locale.GERMAN.getLanguage()))
            decimalDelimeter = ',';
    }
    
    public double getValue()
    {
        return currentValue;
    }
    
    /**
     * The ActionListeners are notified whenever the input is validated,
     * either with the new value or about an invalid value.
     */
    public void addActionListener( ActionListener l)
    {
        if( listener == null)
            listener = new ArrayList<ActionListener>();
        listener.add( l);
    }
    
    public void removeActionListener( ActionListener l)
    {
        if( listener == null)
            return;
        listener.remove( l);
    }

    private void fireActionEvent( ActionEvent e)
    {
        if( listener != null)
        {
            // Listeners are called in the order they were added.
            for( int i = 0; i < listener.size(); i++)
            {
                ActionListener l = listener.get( i);
                l.actionPerformed( e);
            }
        }
    }
    
    public void setText( String text)
    {
        // Text given with "." is converted to the field's delimiter, so with a German default
        // locale "3.5" is shown as "3,5". Text that is not a number, other than null or empty, is
        // ignored and the old text stays.
        if( text != null)
            text = text.replace( '.', decimalDelimeter);
        if( isNumber( text) || text == null || "".equals( text))
        {
            super.setText( text);
            validateData();
        }
    }
    
    private void validateData()
    {
        try
        {
            String txt = getText();
            if( txt == null)
                txt = "";
            // Parsing needs "." again, so "3,5" becomes 3.5. Empty text, or text like "-" or "1-2"
            // that isNumber lets through, throws here. The field then turns red, no event fires,
            // and the value stays unchanged.
            double value = new Double( txt.replace( decimalDelimeter, '.')).doubleValue();
            // An out-of-range value turns the field red and fires INVALID_VALUE. getValue keeps
            // returning the last valid value.
            if( value < minValue || value > maxValue)
            {
                setBackground( new Color( 255, 100, 100));
                // Invalid Value
                ActionEvent e = new ActionEvent( this, ActionEvent.ACTION_PERFORMED, INVALID_VALUE);
                fireActionEvent( e);
            }
            else
            {
                setBackground( UIManager.getColor( "TextField.background"));
                currentValue = value;
                ActionEvent e = new ActionEvent( this, ActionEvent.ACTION_PERFORMED, NEW_VALUE);
                fireActionEvent( e);
            }
        }
        catch( NumberFormatException ex)
        {
            setBackground( new Color( 255, 100, 100));
        }
        // A non-editable field always shows the inactive background, whatever the validation
        // result.
        if( !isEditable())
        {
            setBackground( UIManager.getColor( "TextField.inactiveBackground"));
        }
    }
    
    public void setEditable( boolean b)
    {
        super.setEditable( b);
        if( getDocument() != null)
        {
            if( b)
                validateData();
            else
                setBackground( UIManager.getColor( "TextField.inactiveBackground"));
        }
    }
    
    public void setDecimalPointNumber( int number)
    {
        if( number >= 0)
            decimalPointNumber = number;
        else
            decimalPointNumber = -1;
    }
    
    /**
     * Sets the upper bound of the NumericField. If a
     * value is bigger then this, the NumericField lets
     * this number become red ( invalid value). 
     * @param value the upper boundary
     */
    public void setMaxValue( double value)
    {
        // Equal bounds are allowed. Because each bound is checked against the other, moving the
        // range from 0..10 to 20..30 requires calling setMaxValue first.
        if( value >= minValue)
            maxValue = value;
        else
            throw new RuntimeException( "Max value must be greater then min value!");
    }    
    
    /**
     * Sets the lower bound of the NumericField. If a
     * value is smaller then this, the NumericField lets
     * this number become red ( invalid value). 
     * @param value the lower bound
     */
    public void setMinValue( double value)
    {
        if( value <= maxValue)
            minValue = value;
        else
            throw new RuntimeException( "Min value must be smaller then max value!");
    }
    
    public double getMinValue()
    {
        return minValue;
    }
    
    public double getMaxValue()
    {
        return maxValue;
    }
    
    public void keyPressed(KeyEvent e)
    {
        char c = e.getKeyChar();
        int code = e.getKeyCode();
        String text = getText();
        if( isValidChar( c))
        {
            text = text.substring( 0, getSelectionStart()) + String.valueOf(c) + text.substring( getSelectionEnd());
            if( !isNumber( text))
                e.consume();
        }
        else
        {
            if( code != KeyEvent.VK_DELETE && code != KeyEvent.VK_BACK_SPACE &&
                code != KeyEvent.VK_TAB && 
                code != KeyEvent.VK_LEFT && code != KeyEvent.VK_RIGHT)
            e.consume();
        }
    }
    
    private boolean isValidChar( char c)
    {
        return c == '+' || c == '-' || Character.isDigit( c) || c == decimalDelimeter;
    }
    
    private boolean isNumber( String text)
    {
        if( text == null || text.length() == 0)
            return false;
        char c = text.charAt( 0);
        if( c != '+' && c != '-' && !Character.isDigit( c))
            return false;
        int count = 0;
        for( int i = 0; i < text.length(); i++)
        {
            char tmp = text.charAt( i);
            if( !isValidChar( tmp))
                return false;
            if( tmp == decimalDelimeter)
                ++count;
        }
        if( decimalPointNumber == 0 && count != 0)
            return false;
        if( decimalPointNumber != 0 && count > 1)
            return false;
        if( decimalPointNumber >= 0)
        {
            count = text.indexOf( decimalDelimeter);
            if( count >= 0)
            {
                // Counts the digits after the delimiter. With a limit of 2, "12,345" gives 6 - 2 -
                // 1 = 3 and is rejected.
                count = text.length() - count - 1;
                if( count > decimalPointNumber)
                    return false; 
            }
        }
        return true;
    }
    
    public void keyReleased(KeyEvent e)
    {
        // Validates after every key release, so listeners get an event for each keystroke.
        validateData();
    }
    
    public void keyTyped(KeyEvent e)
    {
        char c = e.getKeyChar();
        String text = getText();
        if( isValidChar( c))
        {
            // Checks the text as it would be with the character in place of the selection, or at
            // the caret. A character that would make it no number is dropped.
            text = text.substring( 0, getSelectionStart()) + String.valueOf(c) + text.substring( getSelectionEnd());
            if( !isNumber( text))
                e.consume();
        }
        else if( e.getKeyChar() != KeyEvent.VK_BACK_SPACE)
        {   
            e.consume();
        }        
    }
}

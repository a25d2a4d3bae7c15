package welvatro.printer;

/// The supplied "Parameters" prescribe attributes of the printed label.
public class ParametersLP extends Parameters
{

   /// Sets the font for the label.
   /// 
   /// `fontID`
   /// The font identifier.
   @Override
   public void setFont( String fontID ) {
	   setFont( fontID, 1 );
   }

   /// Sets the horizontal multiplier which is a value in the range 1 - 2. 
   public void setHorizontalMultiplier( int hMult ) throws IllegalArgumentException {
	   setHorizontalMultiplier( hMult, 1, 2 );
   }

   /// Sets the vertical multiplier which is a value in the range 1 - 2. 
   public void setVerticalMultiplier( int vMult ) throws IllegalArgumentException {
	   setVerticalMultiplier( vMult, 1, 2 );
   }
}

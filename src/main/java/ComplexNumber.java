// Complex number a + bi with static and member versions of arithmetic, trigonometric,
// hyperbolic, exponential and logarithmic functions.

public class ComplexNumber
{
		/**
		 * Real part. It is public and mutable, and negate() changes it in place, so every holder
		 * of a shared reference sees the change.
		 */
		public double a;
		/**
		 * Imaginary part. isReal, toString and the zero tests in exp, sin, cos and pow compare it
		 * with exact ==, which also treats -0.0 as zero.
		 */
		public double b;

	// Constructor methods

		public ComplexNumber( double a, double b )
		{
			this.a = a;
			this.b = b;
		}

		public ComplexNumber( ComplexNumber inpComplexNumber ) // copy constructor
		{
			// Copies both doubles, so a later negate() on either object leaves the other
			// unchanged. A null argument throws NullPointerException.
			this.a = inpComplexNumber.a;
			this.b = inpComplexNumber.b;
		}

	// static and member methods for basic operations

		public static ComplexNumber add( ComplexNumber z, ComplexNumber w )
		{
			return new ComplexNumber( z.a + w.a, z.b + w.b);
		}

		public static ComplexNumber subtract( ComplexNumber z, ComplexNumber w )
		{
			return new ComplexNumber( z.a - w.a, z.b - w.b);
		}

		public static ComplexNumber multiply( ComplexNumber z, ComplexNumber w )
		{
			// (a+bi)(c+di) = (ac-bd) + (ad+bc)i. For 1+i times i: rl = 1*0 - 1*1 = -1 and img =
			// 1*1 + 1*0 = 1, giving -1+i.
			double rl = z.a * w.a - z.b * w.b;
			double img = z.a * w.b + z.b * w.a;
			return new ComplexNumber( rl, img );
		}

		public static ComplexNumber divide( ComplexNumber z, ComplexNumber w )
		{
			// Uses z/w = z*conj(w)/|w|^2. For w = 0+0i the norm is 0, and Java double division
			// yields NaN parts rather than throwing. tan, cot, sec, csc and the hyperbolic
			// quotients all pass through here and inherit this.
			ComplexNumber result = multiply( z, w.conjugate() );
			// |w|^2 comes from squaring a square root, so it can differ from a*a+b*b in the last
			// bit. For w = 1-i it comes out slightly above 2.
			double norm = Math.pow( w.abs(), 2d ); // create a local variable to hold Math.pow( w.abs(), 2d )
			return new ComplexNumber( result.a / norm, result.b / norm );
		}

		private boolean zeroTest()
		{
			if(( a == 0d )&&( b == 0d ))
			{
				return true;
			}
			return false;
		}

		public void negate() // member method to negate directly
		{
			// Mutates this object, unlike negativeOf, which leaves it unchanged and returns a new
			// value.
			this.a = -this.a;
			this.b = -this.b;
		}

		public ComplexNumber negativeOf() // member method returning negative of ComplexNumber
		{
			return new ComplexNumber( -this.a, -this.b );
		}

		public static ComplexNumber negativeOf( ComplexNumber z ) // static method returning negative ComplexNumber
		{
			return z.negativeOf();
		}

		public ComplexNumber iZ()
		{
			// Multiplies by i, since i(a+bi) = -b + ai. For example, 1+i becomes -1+i.
			return new ComplexNumber( -this.b, this.a );
		}

		public static ComplexNumber iZ( ComplexNumber z )
		{
			return z.iZ();
		}

	// transform methods & static methods

		public double Re()
		{
			return a;
		}

		public static double Re( ComplexNumber z )
		{
			return z.Re();
		}

		public boolean isReal()
		{
			if( b == 0d )
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		public static boolean isReal( ComplexNumber z )
		{
			return z.isReal();
		}

		public double Im()
		{
			return b;
		}

		public static double Im( ComplexNumber z )
		{
			return z.Im();
		}

		public boolean isImaginary()
		{
			if( a == 0d )
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		public static boolean isImaginary( ComplexNumber z )
		{
			return z.isImaginary();
		}

		public ComplexNumber conjugate()
		{
			return new ComplexNumber( this.a, -this.b );
		}

		public static ComplexNumber conjugate( ComplexNumber z )
		{
			return z.conjugate();
		}

		public double abs()
		{
			// The squares are formed directly, so a part near 1e200 overflows a*a to Infinity and
			// abs returns Infinity.
			return ( Math.sqrt( this.a * this.a + this.b * this.b ));
		}

		public static double abs( ComplexNumber z )
		{
			return z.abs();
		}

		/**
		 * Polar form: |z|^exponent with angle atan2(Im, Re) * exponent. For i^2, mag is 1, atan2(1, 0)
		 * = pi/2 and theta = pi, giving -1 with an imaginary part of sin(pi), about 1.2e-16. A
		 * negative real has angle pi, so sqrt(-4+0i) is 2i up to such a real part.
		 */
		public ComplexNumber pow( double exponent )
		{
			double mag = Math.pow( this.abs(), exponent );
			double theta = Math.atan2( this.Im(), this.Re() ) * exponent;

			// theta is 0 when exponent is 0, or when b is zero and a is positive or +0. Then
			// Re^exponent is computed directly with no cos/sin rounding, so pow(4+0i, 0.5) is
			// exactly 2.0.
			if( theta != 0d )
			{
				double real = mag * ( Math.cos( theta ));
				double img = mag * ( Math.sin( theta ));
				return new ComplexNumber( real, img );
			}
			else
			{
				return new ComplexNumber( Math.pow( this.Re(), exponent ), 0d );
			}
		}

		public static ComplexNumber pow( ComplexNumber z, double exponent )
		{
			return z.pow( exponent );
		}

		public ComplexNumber sqrt()
		{
			// atan2 returns angles in [-pi, pi], so the root's angle lies in [-pi/2, pi/2]. With a
			// negative-zero imaginary part the angle is -pi, so sqrt(-4 - 0.0i) comes out near -2i
			// rather than 2i.
			return this.pow( 0.5d );
		}

		public static ComplexNumber sqrt( ComplexNumber z )
		{
			return z.sqrt();
		}

		public ComplexNumber exp()
		{
			double x = this.Re();
			double y = this.Im();
			// e^(x+iy) = e^x(cos y + i sin y). The y == 0 branch skips cos and sin, so a real
			// input gives exactly Math.exp(x) with a zero imaginary part. exp(0 + pi i) gives
			// about -1 + 1.2e-16i.
			if( y != 0d )
			{
				double real = ( Math.exp( x )) * ( Math.cos( y ));
				double img = ( Math.exp( x )) * ( Math.sin( y ));
				return new ComplexNumber( real, img );
			}
			else
			{
				return new ComplexNumber( Math.exp( this.Re() ), 0d );
			}
		}

		public static ComplexNumber exp( ComplexNumber z )
		{
			return z.exp();
		}

		/**
		 * ln|z| + i*atan2(Im, Re). For e+0i the real branch gives 1.0, and -1+0i gives pi i.
		 */
		public ComplexNumber log()
		{
			double mag = this.abs();
			double theta = Math.atan2( this.Im(), this.Re() );
			// For 0+0i atan2 gives 0, so this falls to Math.log(0) and the real part is -Infinity.
			// A positive real also takes the else branch, where Math.log(Re) equals ln|z|.
			if( theta != 0d )
			{
				return new ComplexNumber( Math.log( mag ), theta );
			}
			else
			{
				return new ComplexNumber( Math.log( this.Re() ), 0d );
			}
		}

		public static ComplexNumber log( ComplexNumber z )
		{
			return z.log();
		}

		public ComplexNumber sin()
		{
			double x = this.Re();
			double y = this.Im();
			// sin(x+iy) = sin x cosh y + i cos x sinh y, with cosh and sinh written as half sums
			// and differences of e^y and e^-y. sin(0+1i) gives 0 + 1.1752i.
			if( y != 0d )
			{
				double real = ( .5d * ( Math.sin( x ))) * ( ( Math.exp( y ) ) + ( Math.exp( -y ) ) );
				double img = ( .5d * ( Math.cos( x ))) * ( ( Math.exp( y ) ) - ( Math.exp( -y ) ) );
				return new ComplexNumber( real, img );
			}
			{
				return new ComplexNumber( Math.sin( this.a ), 0d );
			}
		}

		public static ComplexNumber sin( ComplexNumber z )
		{
			return z.sin();
		}

		public ComplexNumber cos()
		{
			double x = this.Re();
			double y = this.Im();
			// cos(x+iy) = cos x cosh y - i sin x sinh y, and the factor e^-y - e^y supplies the
			// minus sign. cos(0+1i) gives a real part of 1.5431.
			if( y != 0d )
			{
				double real = ( .5d * ( Math.cos( x ))) * ( ( Math.exp( -y ) ) + ( Math.exp( y ) ) );
				double img = ( .5d * ( Math.sin( x ))) * ( ( Math.exp( -y ) ) - ( Math.exp( y ) ) );
				return new ComplexNumber( real, img );
			}
			else
			{
				return new ComplexNumber( Math.cos( this.a ), 0d );
			}
		}

		public static ComplexNumber cos( ComplexNumber z )
		{
			return z.cos();
		}

		public ComplexNumber tan()
		{
			// Where cos(z) is exactly 0+0i, divide yields NaN parts. For real x near pi/2, cos is
			// tiny but nonzero, so the result is very large instead.
			return divide( this.sin(), this.cos() );
		}

		public static ComplexNumber tan( ComplexNumber z )
		{
			return z.tan();
		}

		public ComplexNumber sec()
		{
			return divide( new ComplexNumber( 1d, 0d ), this.cos() );
		}

		public static ComplexNumber sec( ComplexNumber z )
		{
			return z.sec();
		}


		public ComplexNumber csc()
		{
			return divide( new ComplexNumber( 1d, 0d ), this.sin() );
		}

		public static ComplexNumber csc( ComplexNumber z )
		{
			return z.csc();
		}

		public ComplexNumber cot()
		{
			// For 0+0i, sin gives 0+0i, so divide works with a norm of 0 and the result prints as
			// NaN+NaNi, as main shows.
			return divide( this.cos(), this.sin() );
		}

		public static ComplexNumber cot( ComplexNumber z )
		{
			return z.cot();
		}

		public ComplexNumber asin()
		{
			// Real inputs use Math.asin, which returns NaN when |a| > 1, so asin(2+0i) never
			// reaches the complex formula.
			if( this.Im() == 0d )
			{
				return new ComplexNumber( Math.asin( this.a ), 0d );
			}
			else
			{
				// Trace for z = i: iZ() is -1, 1 - z*z is 2, its sqrt is 1.41421 and the sum is
				// 0.41421. log gives -0.88137 real, and iZ followed by negation gives 0.88137i.
				return negativeOf(
					iZ( log( add( iZ(), sqrt( subtract( new ComplexNumber( 1d, 0d ), multiply( this, this ) ) ) ) ) ) );
					// -i log ( iz + sqrt( 1 - z^2 ) )
			}
		}

		public static ComplexNumber asin( ComplexNumber z )
		{
			return z.asin();
		}

		public ComplexNumber acos()
		{
			if( this.Im() == 0d )
			{
				// As with asin, Math.acos gives NaN for a real input with |a| > 1.
				return new ComplexNumber( Math.acos( this.a ), 0d );
			}
			else
			{
				return negativeOf(
					iZ( log( add( this, iZ( sqrt( subtract( new ComplexNumber( 1d, 0d ), multiply( this, this ) ) ) ) ) ) ) );
					// -i log ( z + i sqrt ( 1 - z^2 ) )
			}
		}

		public static ComplexNumber acos( ComplexNumber z )
		{
			return z.acos();
		}

		public ComplexNumber atan()
		{
			if( this.Im() == 0d )
			{
				return new ComplexNumber( Math.atan( this.a ), 0d );
			}
			else
			{
				// For z = i the divisor i - z is 0+0i, so the quotient and the result have NaN
				// parts. The final divide by 2+0i halves both parts.
				return divide( iZ( log( divide( add( new ComplexNumber( 0d, 1d ), this ), subtract( new ComplexNumber( 0d, 1d ), this ) ) ) ), new ComplexNumber( 2d, 0d ) );
					// (i/2) log ( ( i + z ) / ( i - z ) )
			}
		}

		public static ComplexNumber atan( ComplexNumber z )
		{
			return z.atan();
		}

		// hyperbolic trigonometric functions

		public ComplexNumber sinh() // sinh z = (1/2)(e^z - e^-z)
		{
			// Builds -z first. For a real input, exp(-z) has an imaginary part of -0.0, which
			// still counts as zero in exp, so real inputs stay exactly real; sinh(1) gives 1.1752.
			ComplexNumber zNegative = negativeOf();
			ComplexNumber two = new ComplexNumber(2d, 0d);
			ComplexNumber exp = exp();
			// The local variable named exp does not hide the method, because Java looks up method
			// names separately from variables, so this calls the static exp.
			ComplexNumber expNegative = exp( zNegative ) ;

			exp = subtract( exp, expNegative );
			exp = divide( exp, two );

			double real = exp.Re();
			double img = exp.Im();

			return new ComplexNumber( real, img );
		}

		public static ComplexNumber sinh ( ComplexNumber z )
		{
			return z.sinh();
		}

		public ComplexNumber cosh() // cosh z = (1/2)(e^z + e^-z)
		{
			ComplexNumber zNegative = negativeOf();
			ComplexNumber two = new ComplexNumber(2d, 0d);
			ComplexNumber exp = exp();
			ComplexNumber expNegative = exp( zNegative ) ;

			exp = add( exp, expNegative );
			exp = divide( exp, two );

			double real = exp.Re();
			double img = exp.Im();

			return new ComplexNumber( real, img );
		}

		public static ComplexNumber cosh ( ComplexNumber z )
		{
			return z.cosh();
		}

		/**
		 * Calls sinh and cosh, each of which computes two exponentials. For real x, cosh is at
		 * least 1, so the divisor is never zero there and tanh stays between -1 and 1; tanh(0.5)
		 * is about 0.4621.
		 */
		public ComplexNumber tanh()
		{
			ComplexNumber result = sinh();
			ComplexNumber denominator = cosh();

			result = divide( result, denominator );

			double real = result.Re();
			double img = result.Im();

			return new ComplexNumber( real, img );
		}

		public static ComplexNumber tanh ( ComplexNumber z )
		{
			return z.tanh();
		}

		public ComplexNumber sech()
		{
			// cosh is at least 1 on the real line, so the sech loop in main gets finite values,
			// with 1.0 at x = 0.
			ComplexNumber result = new ComplexNumber(1d, 0d);
			ComplexNumber denominator = cosh();

			result = divide( result, denominator );

			double real = result.Re();
			double img = result.Im();

			return new ComplexNumber( real, img );
		}

		public static ComplexNumber sech ( ComplexNumber z )
		{
			return z.sech();
		}

		public ComplexNumber csch()
		{
			ComplexNumber result = new ComplexNumber(1d, 0d);
			// sinh(0+0i) is 0+0i, so csch of zero has NaN parts.
			ComplexNumber denominator = sinh();

			result = divide( result, denominator );

			double real = result.Re();
			double img = result.Im();

			return new ComplexNumber( real, img );
		}

		public static ComplexNumber csch ( ComplexNumber z )
		{
			return z.csch();
		}

		public ComplexNumber coth()
		{
			ComplexNumber result = cosh();
			ComplexNumber denominator = sinh();

			result = divide( result, denominator );

			double real = result.Re();
			double img = result.Im();

			return new ComplexNumber( real, img );
		}

		public static ComplexNumber coth ( ComplexNumber z )
		{
			return z.coth();
		}

	// Creator, toString and Test methods

		public static ComplexNumber valueOf( String s )
			throws NumberFormatException
		{
			// Parses "real+imagi" or "real-imagi" with a two-state scanner: state 0 is between
			// tokens and state 1 is inside a token starting at index. A space, tab, + or - closes
			// a token as the real part, and an i closes it as the imaginary part. Trace "3.0 -
			// 2.1i": the space closes 3.0 (count 1), the lone - is kept as the sign, 2.1 opens at
			// the 2, and the i closes it as -2.1. A null s throws NullPointerException.
			int state = 0;
			int index = 0;
			int nComplexNumbers = 0;
			double real = 0;
			double imag = 0;
			int length = s.length();
			char sign = ' ';
			// Only closed tokens are read inside the loop. An unclosed last token is read only
			// when it is the whole input; after a closed token it throws, so "3.0-2.1" is rejected.
			for( int i = 0; i < length; ++i )
			{
				char c = s.charAt( i );
				if( (( c == ' ' )||( c == '\t' ))
					&&( state != 0 ))
				{
					real = Double.valueOf( s.substring( index, i ) ).doubleValue();
					state = 0;
					nComplexNumbers++;
				}
				if((( c == '+' )||( c == '-' ))&&(( state != 0 )))
				{
					// A sign right after a token both closes that token as the real part and
					// becomes the imaginary part's sign, as in "3.0-2.1i".
					real = Double.valueOf( s.substring( index, i ) ).doubleValue();
					sign = c;
					state = 0;
					nComplexNumbers++;
				}
				else
				if(( c == 'i' )&&( state != 0 ))
				{
					// The imaginary part needs a sign from an earlier separator. With none, as in
					// "2i" or "-2i", where the leading minus only opens the token, it throws, so a
					// lone imaginary number is rejected.
					imag = Double.valueOf( s.substring( index, i ) ).doubleValue();
					if( sign == '-' )
					{
						imag = -imag;
					}
					else if( sign == '+' )
					{
						;
					}
					else
					{
						throw new NumberFormatException(); // maybe too restrictive
					}
					state = 0;
					nComplexNumbers++;
				}
				else
				if((( c == '+' )||( c == '-' ))&&( nComplexNumbers == 1 ))
				{
					// When a space has already closed the real token, a following sign belongs to
					// no token and is only recorded here.
					sign = c;
				}
				else
				if((state==0)&&((c!=' ')&&(c!='\t')))
				{
					// Any other non-blank character opens a token, including a leading sign or a
					// stray letter. "3.0a-2.1i" therefore fails when Double.valueOf reads "3.0a".
					index = i;
					state = 1;
				}
			}
			if( nComplexNumbers == 0 )
			{
				// No token was closed, so the whole string is read as a plain real; for example,
				// "-3.5" gives -3.5+0i.
				real = Double.valueOf( s ).doubleValue();
			}
			else if( state != 0 )
			{
				throw new NumberFormatException(); // last token not closed
			}
			if( nComplexNumbers > 2 )
			{
				// Three closed tokens, as in "1+2i+3i", are rejected here after the loop.
				throw new NumberFormatException(); // maybe too restrictive
			}
			return new ComplexNumber( real, imag );
		}

		public String toString()
		{
			// Double.toString of a negative b already starts with '-', so '+' is inserted only
			// otherwise. 1-1i prints as "1.0-1.0i", 0+2i prints as "2.0i", and a NaN b produces
			// "+NaNi".
			if( b != 0d )
			{
				if( a != 0d )
				{
					if( b < 0d )
					{
						return ( new Double( a ).toString() + new Double( b ).toString() + "i" );
					}
					else
					{
						return ( new Double( a ).toString() + "+" + new Double( b ).toString() + "i" );
					}
				}
				else
				{
					return ( new Double( b ).toString() + "i" );
				}
			}
			else
			{
				return new Double( a ).toString();

			}
		}

	// Test scenario
	public static void main( String args[] )

	{
		// cn1 = 1+i, cn2 = i and cn3 = 1-i.
		ComplexNumber cn1 = new ComplexNumber( 1.d, 1.d );
		ComplexNumber cn2 = new ComplexNumber( 0.d, 1.d );
		ComplexNumber cn3 = new ComplexNumber( 1.d, -1.d );
		System.out.println( "\n****** Test #1 Started **************\n" );
		System.out.println( "cn1 =         " + cn1.toString() );
		System.out.println( "cn1 real?     " + ( new Boolean( cn1.isReal() )).toString() );
		System.out.println( "cn1 imag?     " + ( new Boolean( cn1.isImaginary() )).toString() );
		System.out.println( "cn2 =         " + cn2.toString() );
		System.out.println( "cn2 real?     " + ( new Boolean( cn2.isReal() )).toString() );
		System.out.println( "cn2 imag?     " + ( new Boolean( cn2.isImaginary() )).toString() );
		System.out.println( "cn3 =         " + cn3.toString() );
		System.out.println( "cn3 real?     " + ( new Boolean( cn3.isReal() )).toString() );
		System.out.println( "cn3 imag?     " + ( new Boolean( cn3.isImaginary() )).toString() );

		System.out.println( "cn1 + cn2 =   " + ( add( cn1, cn2 )).toString() );
		System.out.println( "cn1 - cn2 =   " + ( subtract( cn1, cn2 )).toString() );
		System.out.println( "cn1 * cn2 =   " + ( multiply( cn1, cn2 )).toString() );
		// (1+i)/i: (1+i)(-i) = 1-i over a norm of 1, printed as 1.0-1.0i.
		System.out.println( "cn1 / cn2 =   " + ( divide( cn1, cn2 )).toString() );
		// (1+i)/(1-i) is exactly i in real arithmetic, but the rounded norm makes the imaginary
		// part print just under 1.
		System.out.println( "cn1 / cn3 =   " + ( divide( cn1, cn3 )).toString() );
		System.out.println( "cn1 =         " + cn1.toString() );
		System.out.println( "conj(cn1) =   " + cn1.conjugate() );
		System.out.println( "abs(cn1) =    " + cn1.abs() );
		System.out.println( "Re(cn1) =     " + cn1.Re() );
		System.out.println( "Im(cn1) =     " + cn1.Im() );
		// From here on cn1 is -1-1i, so the copy and the sin/cos lines use the negated value.
		cn1.negate();
		System.out.println( "- cn1 =       " + cn1.toString() );
		ComplexNumber cn1copy = new ComplexNumber( cn1 ); // requires copy constructor
		System.out.println( "copy of cn1 = " + cn1copy.toString() );
		ComplexNumber cn1sin = cn1.sin();
		System.out.println( "sin(cn1) =    " + cn1sin.toString() );
		ComplexNumber cn1cos = cn1.cos();
		System.out.println( "cos(cn1) =    " + cn1cos.toString() );
		ComplexNumber cn2sin = cn2.sin();
		System.out.println( "sin(cn2) =    " + cn2sin.toString() );
		ComplexNumber cn2cos = cn2.cos();
		System.out.println( "cos(cn2) =    " + cn2cos.toString() );
		// 3.14159 is only close to pi, so sin(cn5) is about 2.65e-6 rather than 0, and cot and csc
		// come out large but finite.
		ComplexNumber cn5 = new ComplexNumber( 3.14159d , 0.d );
		ComplexNumber cn5sin1 =  cn5.sin();
		System.out.println( "sin(cn5) =   " + cn5sin1.toString() );
		System.out.println( "sin(cn5) =   " + sin( cn5 ) );
		ComplexNumber cn5cos1 =  cn5.cos();
		System.out.println( "cos(cn5) =   " + cn5cos1.toString() );
		System.out.println( "cos(cn5) =   " + cos( cn5 ) );
		ComplexNumber cn5tan =  cn5.tan();
		System.out.println( "tan(cn5) =   " + cn5tan.toString() );
		System.out.println( "tan(cn5) =   " + tan( cn5 ) );
		ComplexNumber cn5cot =  cn5.cot();
		System.out.println( "cot(cn5) =   " + cn5cot.toString() );
		System.out.println( "cot(cn5) =   " + cot( cn5 ) );
		ComplexNumber cn5sec =  cn5.sec();
		System.out.println( "sec(cn5) =   " + cn5sec.toString() );
		System.out.println( "sec(cn5) =   " + sec( cn5 ) );
		ComplexNumber cn5csc =  cn5.csc();
		System.out.println( "csc(cn5) =   " + cn5csc.toString() );
		System.out.println( "csc(cn5) =   " + csc( cn5 ) );
		ComplexNumber cn5exp =  cn5.exp();
		System.out.println( "exp(cn5) =   " + cn5exp.toString() );
		System.out.println( "exp(cn5) =   " + exp( cn5 ) );
		ComplexNumber cn5ln =  cn5.log();
		System.out.println( "log(cn5) =   " + cn5ln.toString() );
		System.out.println( "log(cn5) =   " + log( cn5 ) );
		ComplexNumber cn5sqrt =  cn5.sqrt();
		System.out.println( "sqrt(cn5) =   " + cn5sqrt.toString() );
		System.out.println( "sqrt(cn5) =   " + sqrt( cn5 ) );
		ComplexNumber cn5pow =  cn5.pow( 0.5d );
		System.out.println( "pow(cn5) =   " + cn5pow.toString() );
		System.out.println( "pow(cn5) =   " + pow( cn5, 0.5d ) );
		ComplexNumber cn5pow2 =  cn5.pow( 1.5d );
		System.out.println( "pow(cn5) =   " + cn5pow2.toString() );
		System.out.println( "pow(cn5) =   " + pow( cn5, 1.5d ) );

		ComplexNumber cn6 = new ComplexNumber( 0d, 0d );
		// cn6cot becomes NaN+NaNi, as traced at cot.
		ComplexNumber cn6cot = cn6.cot();
		System.out.println( "cot(0.0) =   " + cn6cot.toString() );
		System.out.println( "cot(0.0) =   " + cot( cn6cot ) );
		System.out.println( "log(0.0) =   " + cn6cot.toString() );
		System.out.println( "log(0.0) =   " + log( cn6cot ) );
		System.out.println( "pow(-1.0) =   " + cn6cot.toString() );
		// -1+0i has angle pi, so the root is cos(pi/2) + i, printed as about 6.1e-17+1.0i.
		System.out.println( "pow(-1.0) =   " + pow( new ComplexNumber( -1d, 0d ), 0.5d ) );

		// tests of NumberFormatException handling in valueOf()

		try
		{
			// Parses to 3.0-2.1i without an exception; the fourth test repeats this input.
			System.out.println( valueOf("3.0-2.1i") );
		}
		catch( NumberFormatException e1 )
		{
			System.out.println ("Number Format Exceotion -1- Encountered");
		}

		try
		{
			System.out.println( valueOf("3.0a-2.1i") );
		}
		catch( NumberFormatException e2 )
		{
			System.out.println ("Number Format Exception -2- Encountered");
		}

		try
		{
			// Throws through the unclosed-token check after the loop.
			System.out.println( valueOf("3.0-2.1") );
		}
		catch( NumberFormatException e3 )
		{
			System.out.println ("Number Format Exception -3- Encountered");
		}

		try
		{
			System.out.println( valueOf("3.0-2.1i") );
		}
		catch( NumberFormatException e4 )
		{
			System.out.println ("Number Format Exceotion -4- Encountered");
		}

		//output values of the cot function of an interval

		System.out.println( "\nValues of the cot function:\n" );
		int i;
		// Repeatedly adding 0.1 in floating point does not land on exact tenths. The eleventh
		// value is a tiny nonzero number instead of 0, so cot there is huge rather than NaN, and
		// exact zero is checked separately after the loop.
		double cotValue = -1.0d;
		double cotStep = .1d;

		for( i = 0; i < 21; i++ )
		{
			ComplexNumber cotNumber = new ComplexNumber (cotValue, 0d);
			System.out.println( "for x = " + cotValue + " cot = " + cotNumber.cot()  );
			cotValue = cotValue + cotStep;
		}

		cn6 = new ComplexNumber(0d,0d);
		System.out.println( "for x = 0.0 cot = " + cot( cn6 )  );

		//output values of the cosh function of an interval

		System.out.println( "\nValues of the cosh function:\n" );
		int j;
		double coshValue = -1.0d;
		double coshStep = .1d;

		for( j = 0; j < 21; j++ )
		{
			ComplexNumber coshNumber = new ComplexNumber (coshValue, 0d);
			System.out.println( "for x = " + coshValue + " cosh = " + coshNumber.cosh()  );
			coshValue = coshValue + coshStep;
		}

		//output values of the sinh function of an interval

		System.out.println( "\nValues of the sinh function:\n" );
		int k;
		double sinhValue = -1.0d;
		double sinhStep = .1d;

		for( k = 0; k < 21; k++ )
		{
			ComplexNumber sinhNumber = new ComplexNumber (sinhValue, 0d);
			System.out.println( "for x = " + sinhValue + " sinh = " + sinhNumber.sinh()  );
			sinhValue = sinhValue + sinhStep;
		}

		//output values of the tanh function of an interval

		System.out.println( "\nValues of the tanh function:\n" );
		int l;
		double tanhValue = -1.0d;
		double tanhStep = .1d;

		for( l = 0; l < 21; l++ )
		{
			ComplexNumber tanhNumber = new ComplexNumber (tanhValue, 0d);
			System.out.println( "for x = " + tanhValue + " tanh = " + tanhNumber.tanh()  );
			tanhValue = tanhValue + tanhStep;
		}

		//output values of the sech function of an interval

		System.out.println( "\nValues of the sech function:\n" );
		int m;
		// Steps of 0.5 are exact in binary, so this loop reaches exactly 0.0 and prints a sech of
		// 1.0 there.
		double sechValue = -5.0d;
		double sechStep = .5d;

		for( m = 0; m < 21; m++ )
		{
			ComplexNumber sechNumber = new ComplexNumber (sechValue, 0d);
			System.out.println( "for x = " + sechValue + " sech = " + sechNumber.sech()  );
			sechValue = sechValue + sechStep;
		}

		System.out.println( "\n****** Test #1 Completed **************\n" );
	}
}

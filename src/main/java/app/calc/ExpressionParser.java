/*
 * Evaluates an infix arithmetic expression string to a BigDecimal by recursive descent over one
 * shared cursor string. evaluate copies the whitespace-stripped expression into remaining, and
 * parseSum, parseProduct, parseFunction, parsePower, parseAtom and parseNumber each consume a
 * prefix of remaining and return the value of what they consumed. Binding grows tighter in that
 * order: + and - loosest, then *, /, %, ² and ³, then named functions, then ^ and a leading minus,
 * then bracketed groups and number literals. Most numeric work runs in double through the helper
 * functions, with results wrapped back into BigDecimal, and out-of-domain results surface as
 * ScientificCalcException. A bracketed exponent after E is evaluated by a separate parser
 * instance.
 */
package app.calc;

import com.beltelio.utils.ScientificCalcException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.StringTokenizer;

public class ExpressionParser {
	String expression; // original expression
	String remaining; // part of the expression still to be parsed
	/**
	 * Set when an E exponent is followed by an n-word; the exponent reader negates the exponent
	 * and clears the flag right after, so it never carries into the next number.
	 */
	boolean negated = false;
	/**
	 * Rebuilt for each bracketed exponent that parseNumber meets, then handed to a fresh parser.
	 */
	StringBuffer bracketContent;

	/**
	 * Removes every space and then every tab, so "1 + 2\t*3" is stored as "1+2*3"; other
	 * whitespace such as newlines is kept.
	 */
	public ExpressionParser(String e) {
		StringBuffer tempExpression = new StringBuffer();
		StringTokenizer st = new StringTokenizer(e, " ");
		while (st.hasMoreElements()) {
			tempExpression.append(st.nextToken());
		}
		st = new StringTokenizer(tempExpression.toString(), "\t");
		StringBuffer tempExpr = new StringBuffer();
		while (st.hasMoreElements()) {
			tempExpr.append(st.nextToken());
		}
		expression = tempExpr.toString();
	}

	/**
	 * 180 degrees maps to π.
	 */
	private double toRadiansFromDegrees(double x) {
		return x * Math.PI / 180d;
	}

	/**
	 * Uses 200 gradians as π, so 100 maps to π/2.
	 */
	private double toRadiansFromGradians(double x) {
		return x * Math.PI / 200d;
	}

	private double toDegrees(double x) {
		return (x * 180d) / Math.PI;
	}

	/**
	 * The inverse of the gradian conversion, so π/2 gives 100.
	 */
	private double toGradians(double x) {
		return (x * 200d) / Math.PI;
	}

	private double cosh(double d) {
		return (Math.exp(d) + Math.exp(-d)) / 2d;
	}

	private double sinh(double d) {
		return (Math.exp(d) - Math.exp(-d)) / 2d;
	}

	private double tanh(double d) {
		return sinh(d) / cosh(d);
	}

	private double sinDegrees(double d) {
		return Math.sin(toRadiansFromDegrees(d));
	}

	private double cosDegrees(double d) {
		return Math.cos(toRadiansFromDegrees(d));
	}

	private double tanDegrees(double d) {
		return Math.tan(toRadiansFromDegrees(d));
	}

	private double sinGradians(double d) {
		return Math.sin(toRadiansFromGradians(d));
	}

	private double cosGradians(double d) {
		return Math.cos(toRadiansFromGradians(d));
	}

	private double tanGradians(double d) {
		return Math.tan(toRadiansFromGradians(d));
	}

	/**
	 * Uses log(d + sqrt(d² + 1)), so 0 gives log 1 = 0.
	 */
	private double asinh(double d) {
		return Math.log(d + Math.sqrt(d * d + 1));
	}

	/**
	 * Real only for d ≥ 1, which the caller checks before calling; 1 gives log 1 = 0.
	 */
	private double acosh(double d) {
		return Math.log(d + Math.sqrt(d * d - 1));
	}

	/**
	 * Uses ½·ln((1 + d)/(1 − d)); at d = 1 the quotient is infinite, and toBigDecimal then reports
	 * it as an undefined number.
	 */
	private double atanh(double d) {
		return (Math.log((1d + d) / (1d - d)) * 0.5d);
	}

	private double asinDegrees(double d) {
		return toDegrees(Math.asin(d));
	}

	private double asinGradians(double d) {
		return toGradians(Math.asin(d));
	}

	private double atanDegrees(double d) {
		return toDegrees(Math.atan(d));
	}

	private double atanGradians(double d) {
		return toGradians(Math.atan(d));
	}

	private double acosDegrees(double d) {
		return toDegrees(Math.acos(d));
	}

	private double acosGradians(double d) {
		return toGradians(Math.acos(d));
	}

	private double negate(double d) {
		return d * -1;
	}

	/**
	 * Multiplies 1·2·…·n for each whole n not above d in BigInteger and converts the product to
	 * double, so 5 gives 120, a fractional 4.5 gives 4! = 24, and 0 gives 1.
	 */
	private double factorial(double d) {
		BigInteger product = BigInteger.valueOf(1);
		BigInteger n;
		for (n = BigInteger.valueOf(1); n.intValue() <= d; n = n.add(BigInteger.ONE)) {
			product = product.multiply(n);
		}
		return product.doubleValue();
	}

	/**
	 * Reads the number literal at the front of remaining: digits, an optional dot with digits,
	 * then an optional E exponent. For "1.5E3*2" it consumes "1.5E3", leaves "*2" and returns
	 * 1500.
	 */
	private BigDecimal parseNumber() throws ScientificCalcException {
		StringBuffer number = new StringBuffer();

		// read optional digits
		while (remaining.length() > 0 && Character.isDigit(remaining.charAt(0))) {
			// Parsing the single char and appending the int re-appends that same digit.
			number.append(Integer.parseInt("" + remaining.charAt(0)));
			remaining = remaining.substring(1);
		}

		// read a dot
		if (remaining.length() > 0 && remaining.charAt(0) == '.') {
			number.append('.');
			remaining = remaining.substring(1);

			// read optional digits
			while (remaining.length() > 0 && Character.isDigit(remaining.charAt(0))) {
				number.append(Integer.parseInt("" + remaining.charAt(0)));
				remaining = remaining.substring(1);
			}
		}

		// read "E"
		if (remaining.length() > 0 && remaining.charAt(0) == 'E') {
			// A lowercase e is written so the built text is in the form Double.parseDouble
			// accepts.
			number.append('e');
			remaining = remaining.substring(1); // chew 'E'
			// An 'n' after E starts a six-character word (the length of "negate"), which is
			// skipped while the exponent is marked negative.
			if (remaining.length() > 0 && remaining.charAt(0) == 'n') {
				negated = true;
				remaining = remaining.substring(6);
			}
			// A bracketed exponent is copied, brackets and all, up to its matching bracket and
			// evaluated by a fresh parser. Only its int part is kept, so E(2.7) acts as E2.
			if (remaining.length() > 0 && ((remaining.charAt(0) == '(') || remaining.charAt(0) == '[')) {
				bracketContent = new StringBuffer();
				// Wrapping in "-(" and ")" turns a negated "(2)" into "-((2))", which evaluates to
				// -2.
				if (negated) {
					bracketContent.append("-(");
				}
				// Trace for "(2+1)*3": the loop copies "(", "2", "+" and "1"; when ")" reaches the
				// front the count drops to 0 and the loop ends with ")" still in remaining, which
				// the next statements append and chew, leaving "*3" and content "(2+1)".
				int nOpen = 1; // the opening bracket, copied first
				while (remaining.length() > 0 && nOpen != 0) {
					bracketContent.append(remaining.charAt(0));
					remaining = remaining.substring(1); // chew char
					// Counting tests the char after the chew, which is the one the next pass will
					// copy.
					if (remaining.charAt(0) == ']' || remaining.charAt(0) == ')') {
						nOpen--;
					}
					if (remaining.charAt(0) == '[' || remaining.charAt(0) == '(') {
						nOpen++;
					}
				}
				bracketContent.append(remaining.charAt(0)); // append final
															// bracket
				if (negated) {
					bracketContent.append(")");
					negated = false;
				}
				remaining = remaining.substring(1); // chew )
				ExpressionParser parser = new ExpressionParser(bracketContent.toString());
				BigDecimal parsed = parser.evaluate();
				// The exponent's int value is written into the literal, so a bracket evaluating to
				// 3 becomes "e3".
				number.append(parsed.intValue());
			}
			else {
				if (negated) {
					number.append('-');
					negated = false;
				}
				while (remaining.length() > 0 && Character.isDigit(remaining.charAt(0))) {
					number.append(Integer.parseInt("" + remaining.charAt(0)));
					remaining = remaining.substring(1);
				}
			}
		}

		// Nothing was read, for example an operator where a number should start.
		if (number.toString().length() <= 0) {
			throw new ScientificCalcException("Encountered undefined number. Check inputs.");
		}

		Double doubleValue;
		// Text such as "2e" with no exponent digits fails to parse here and is reported as an
		// undefined function value.
		try {
			doubleValue = Double.parseDouble(number.toString());
		} catch (NumberFormatException e) {
			throw new ScientificCalcException("function not defined for encountered value.");
		}

		return toBigDecimal(doubleValue);
	}

	/**
	 * Builds the BigDecimal from the double's decimal string, so 0.1 stays exactly 0.1 rather than
	 * its binary expansion. NaN and infinities make the BigDecimal constructor throw
	 * NumberFormatException, which becomes an undefined-number error; this is the common exit for
	 * results such as log 0 or the root of a negative base.
	 */
	private BigDecimal toBigDecimal(double d) throws ScientificCalcException {
		try {
			return new BigDecimal("" + d);
		} catch (NumberFormatException e) {
			throw new ScientificCalcException("Encountered undefined number. Check inputs.");
		}
	}

	private double toDouble(BigDecimal bd) {
		return bd.doubleValue();
	}

	private BigDecimal parseAtom() throws ScientificCalcException {
		BigDecimal value;
		// ( and [ open a group evaluated as a full sum. The char after it is skipped whatever it
		// is, so either bracket kind closes either group.
		if ((remaining.charAt(0) == '(') || remaining.charAt(0) == '[') {
			remaining = remaining.substring(1); // chew [ or (
			value = parseSum();
			remaining = remaining.substring(1); // chew ) or ]
		}
		else {
			// otherwise it should be a number.
			value = parseNumber();
		}
		return value;
	}

	/**
	 * The leading minus is applied after exponentiation, so "-2^2" computes 2^2 = 4 and returns
	 * -4. Repeated ^ folds left to right, so 2^3^2 is (2^3)^2 = 64, and each exponent is one atom,
	 * so a sum used as an exponent must be bracketed.
	 */
	private BigDecimal parsePower() throws ScientificCalcException {
		boolean negation = false;
		if (remaining.charAt(0) == '-') {
			remaining = remaining.substring(1); // chew -
			negation = true;
		}
		BigDecimal value = parseAtom();
		while (remaining.length() > 0 && remaining.charAt(0) == '^') {
			remaining = remaining.substring(1); // chew ^
			boolean isNegative = false;
			if (remaining.charAt(0) == '-') {
				remaining = remaining.substring(1); // chew -
				isNegative = true;
			}
			// Same six-character skip as in parseNumber; marks this exponent negative.
			if (remaining.charAt(0) == 'n') {
				remaining = remaining.substring(6);
				isNegative = true;
			}
			double expValue = parseAtom().doubleValue();

			// A negative base is raised only to whole exponents, by repeated BigDecimal
			// multiplication: (-2)^3 multiplies by -2 three times to give -8, and (-2)^-2
			// multiplies 1 by -0.5 twice to give 0.25.
			if (toDouble(value) < 0d) {
				BigDecimal product = toBigDecimal(1d);
				BigDecimal x = value;
				if (Math.ceil(expValue) == expValue) {
					if (isNegative) {
						expValue = -1 * expValue;
					}
					if (expValue == 0d) {
						product = toBigDecimal(1d);
					}
					else if (expValue > 0) {
						for (int i = 0; i < expValue; i++) {
							product = product.multiply(x);
						}
					}
					else {
						for (int i = 0; i < (-1 * expValue); i++) {
							product = product.multiply(toBigDecimal(Math.pow(toDouble(x), -1.0)));
						}
					}
				}
				else {
					// A non-whole exponent of a negative base, such as (-8)^0.5, gives NaN from
					// log(-1), so toBigDecimal raises the undefined-number error.
					product = toBigDecimal(Math.log(-1));
				}
				value = product;
			}
			else {
				// A non-negative base with a negative exponent uses exp(−e·ln d): 4^-0.5 gives
				// exp(−0.5·ln 4) = 0.5. Zero is rejected first, since ln 0 is infinite.
				if (isNegative) {
					double d = toDouble(value);
					if (d == 0) {
						throw new ScientificCalcException("Encountered zero raise to negative power.");
					}
					value = toBigDecimal(Math.exp((-1 * expValue) * Math.log(d)));
				}
				else {
					value = toBigDecimal(Math.pow(toDouble(value), expValue));
				}
			}
		}
		if (negation) {
			value = value.multiply(toBigDecimal(-1));
		}
		return value;
	}

	/**
	 * Tries each function name as a prefix of remaining, consumes it and evaluates its argument
	 * with a recursive call, so names chain: "sqrtabs-16" gives abs(-16) = 16, then √16 = 4. The
	 * argument is only the next function or power term, so "sinr2*3" is sin(2)·3 while "sqrt4^2"
	 * is √16 = 4.
	 */
	private BigDecimal parseFunction() throws ScientificCalcException {
		boolean funcFound = false;
		BigDecimal value = new BigDecimal("0");
		if (remaining.indexOf("sinh") == 0) {
			remaining = remaining.substring(4);
			value = toBigDecimal(sinh(toDouble(parseFunction())));
			funcFound = true;
		}
		else if (remaining.indexOf("cosh") == 0) {
			remaining = remaining.substring(4);
			value = toBigDecimal(cosh(toDouble(parseFunction())));
			funcFound = true;
		}
		else if (remaining.indexOf("tanh") == 0) {
			remaining = remaining.substring(4);
			value = toBigDecimal(tanh(toDouble(parseFunction())));
			funcFound = true;
		}

		// Kept so the fallback at the end can tell whether a hyperbolic name has already consumed
		// a term.
		boolean hyperbolicFound = funcFound;
		funcFound = true;
		if (remaining.indexOf("asinh") == 0) {
			remaining = remaining.substring(5);
			value = toBigDecimal(asinh(toDouble(parseFunction())));
		}
		else if (remaining.indexOf("acosh") == 0) {
			remaining = remaining.substring(5);
			double acosinhv = toDouble(parseFunction());
			// acosh is real only from 1 upward.
			if (acosinhv < 1) {
				throw new ScientificCalcException("'cosh\u207b\u00B9' function not defined for encountered value.");
			}
			else {
				value = toBigDecimal(acosh(acosinhv));
			}

		}
		else if (remaining.indexOf("atanh") == 0) {
			remaining = remaining.substring(5);

			double atanhv = toDouble(parseFunction());
			// Only values beyond ±1 are rejected here; exactly ±1 passes and fails later in
			// toBigDecimal because atanh is infinite there.
			if (atanhv > 1 || atanhv < -1) {
				throw new ScientificCalcException("'tanh\u207b\u00B9' function not defined for encountered value.");
			}
			else {
				value = toBigDecimal(atanh(atanhv));
			}

		}
		else if (remaining.indexOf("sind") == 0) {
			remaining = remaining.substring(4);
			value = toBigDecimal(sinDegrees(toDouble(parseFunction())));
		}
		else if (remaining.indexOf("cosd") == 0) {
			remaining = remaining.substring(4);
			value = toBigDecimal(cosDegrees(toDouble(parseFunction())));
		}
		else if (remaining.indexOf("tand") == 0) {
			remaining = remaining.substring(4);
			value = toBigDecimal(tanDegrees(toDouble(parseFunction())));
		}
		else if (remaining.indexOf("sinr") == 0) {
			remaining = remaining.substring(4);
			value = toBigDecimal(Math.sin(toDouble(parseFunction())));
		}
		else if (remaining.indexOf("cosr") == 0) {
			remaining = remaining.substring(4);
			value = toBigDecimal(Math.cos(toDouble(parseFunction())));
		}
		else if (remaining.indexOf("tanr") == 0) {
			remaining = remaining.substring(4);
			value = toBigDecimal(Math.tan(toDouble(parseFunction())));
		}
		else if (remaining.indexOf("sing") == 0) {
			remaining = remaining.substring(4);
			value = toBigDecimal(sinGradians(toDouble(parseFunction())));
		}
		else if (remaining.indexOf("cosg") == 0) {
			remaining = remaining.substring(4);
			value = toBigDecimal(cosGradians(toDouble(parseFunction())));
		}
		else if (remaining.indexOf("tang") == 0) {
			remaining = remaining.substring(4);
			value = toBigDecimal(tanGradians(toDouble(parseFunction())));
		}
		else if (remaining.indexOf("asinr") == 0) {
			remaining = remaining.substring(5);
			double asv = toDouble(parseFunction());
			if (asv > 1 || asv < -1) {
				throw new ScientificCalcException("'sin\u207B\u00B9' function not defined for encountered value.");
			}
			else {
				value = toBigDecimal(Math.asin(asv));
			}
		}
		else if (remaining.indexOf("acosr") == 0) {
			remaining = remaining.substring(5);
			double acsv = toDouble(parseFunction());
			if (acsv > 1 || acsv < -1) {
				throw new ScientificCalcException("'cos\u207B\u00B9' function not defined for encountered value.");
			}
			else {
				value = toBigDecimal(Math.acos(acsv));
			}
		}
		else if (remaining.indexOf("atanr") == 0) {
			remaining = remaining.substring(5);
			value = toBigDecimal(Math.atan(toDouble(parseFunction())));
		}
		else if (remaining.indexOf("asind") == 0) {
			remaining = remaining.substring(5);
			double asindv = toDouble(parseFunction());
			if (asindv > 1 || asindv < -1) {
				throw new ScientificCalcException("'sin\u207b\u00B9' function not defined for encountered value.");
			}
			else {
				value = toBigDecimal(asinDegrees(asindv));
			}

		}
		else if (remaining.indexOf("acosd") == 0) {
			remaining = remaining.substring(5);
			double acosdv = toDouble(parseFunction());
			if (acosdv > 1 || acosdv < -1) {
				throw new ScientificCalcException("'cos\u207b\u00B9' function not defined for encountered value.");
			}
			else {
				value = toBigDecimal(acosDegrees(acosdv));
			}

		}
		else if (remaining.indexOf("atand") == 0) {
			remaining = remaining.substring(5);
			value = toBigDecimal(atanDegrees(toDouble(parseFunction())));
		}
		else if (remaining.indexOf("asing") == 0) {
			remaining = remaining.substring(5);
			double asingv = toDouble(parseFunction());
			if (asingv > 1 || asingv < -1) {
				throw new ScientificCalcException("'sin\u207b\u00B9' function not defined for encountered value.");
			}
			else {
				value = toBigDecimal(asinGradians(asingv));
			}
		}
		else if (remaining.indexOf("acosg") == 0) {
			remaining = remaining.substring(5);
			double acosgv = toDouble(parseFunction());
			if (acosgv > 1 || acosgv < -1) {
				throw new ScientificCalcException("'cos\u207b\u00B9' function not defined for encountered value.");
			}
			else {
				value = toBigDecimal(acosGradians(acosgv));
			}
		}
		else if (remaining.indexOf("atang") == 0) {
			remaining = remaining.substring(5);
			value = toBigDecimal(atanGradians(toDouble(parseFunction())));
		}
		else if (remaining.indexOf("log") == 0) {
			remaining = remaining.substring(3);
			double logv = toDouble(parseFunction());
			// Only negatives are rejected here; log 0 is negative infinity and fails in
			// toBigDecimal. The base-10 log is ln x / ln 10, so 100 gives 2 up to rounding.
			if (logv < 0) {
				throw new ScientificCalcException("'log' function not defined for negative values.");
			}
			else {
				double lgnum = Math.log(logv);
				double lgdenom = Math.log(10d);
				value = toBigDecimal(lgnum / lgdenom);
			}
		}
		else if (remaining.indexOf("ln") == 0) {
			remaining = remaining.substring(2);
			double lnv = toDouble(parseFunction());
			if (lnv < 0) {
				throw new ScientificCalcException("'ln' function not defined for negative values.");
			}
			else {
				value = toBigDecimal(Math.log(lnv));
			}

		}
		else if (remaining.indexOf("sqrt") == 0) {
			remaining = remaining.substring(4);
			double sqrtv = toDouble(parseFunction());
			if (sqrtv < 0) {
				throw new ScientificCalcException("Square root (\u221A) function not defined for negative values.");
			}
			else {
				value = toBigDecimal(Math.sqrt(sqrtv));
			}
		}
		else if (remaining.indexOf("\u221A") == 0) {
			remaining = remaining.substring(1);
			double sqrtv = toDouble(parseFunction());
			if (sqrtv < 0) {
				throw new ScientificCalcException("Square root (\u221A) function not defined for negative values.");
			}
			else {
				value = toBigDecimal(Math.sqrt(sqrtv));
			}
		}
		else if (remaining.indexOf("croot") == 0) {
			remaining = remaining.substring(5);
			double crootv = toDouble(parseFunction());
			value = toBigDecimal(Math.cbrt(crootv));
		}
		else if (remaining.indexOf("yroot") == 0) {
			remaining = remaining.substring(5);
			double yrootv = toDouble(parseFunction());
			// Reads two arguments in turn, the root degree first and then the radicand, so
			// "yroot(3)(8)" gives 8^(1/3) = 2. Spaces are stripped, so "yroot3 8" would read 38 as
			// a single number.
			value = toBigDecimal(Math.pow(toDouble(parseFunction()), 1 / yrootv));
		}
		else if (remaining.indexOf("fact") == 0) {
			remaining = remaining.substring(4);
			double factv = toDouble(parseFunction());
			if (factv < 0) {
				throw new ScientificCalcException("'Factorial' function not defined for negative values.");
			}
			else if (factv > 170) {
				throw new ScientificCalcException("'Factorial' returned infinite value. Check inputs.");
			}
			else {
				value = toBigDecimal(factorial(factv));
			}
		}
		else if (remaining.indexOf("abs") == 0) {
			remaining = remaining.substring(3);
			value = toBigDecimal(Math.abs(toDouble(parseFunction())));
		}
		else if (remaining.indexOf("rint") == 0) {
			remaining = remaining.substring(4);
			value = toBigDecimal(Math.rint(toDouble(parseFunction())));
		}
		else if (remaining.indexOf("ceil") == 0) {
			remaining = remaining.substring(4);
			value = toBigDecimal(Math.ceil(toDouble(parseFunction())));
		}
		else if (remaining.indexOf("flr") == 0) {
			remaining = remaining.substring(3);
			value = toBigDecimal(Math.floor(toDouble(parseFunction())));
		}
		else if (remaining.indexOf("negate") == 0) {
			remaining = remaining.substring(6);
			value = toBigDecimal(negate(toDouble(parseFunction())));
		}
		else if (remaining.indexOf("e^") == 0) {
			remaining = remaining.substring(2);
			value = toBigDecimal(Math.exp(toDouble(parseFunction())));
		}
		else if (remaining.indexOf("Ran()") == 0) {
			remaining = remaining.substring(5);
			// Returns a value in [0, 1) and reads no argument.
			value = toBigDecimal(Math.random());
		}
		else {
			// no further function: only a hyperbolic function found above
			// counts, otherwise parse as usual with parsePower
			funcFound = hyperbolicFound;
		}

		// With no name matched, the term is read by parsePower; with nothing left to read the
		// value stays 0, so a trailing "sinr" yields sin 0 = 0.
		if (!funcFound && !remaining.isEmpty()) {
			// parse as usual
			value = parsePower();
		}

		return value;
	}

	/**
	 * Left fold of *, /, %, ² and ³ over function terms; stops at the first other char, leaving +
	 * or - or a closing bracket for the callers.
	 */
	private BigDecimal parseProduct() throws ScientificCalcException {
		BigDecimal value = parseFunction(); // may parse something else before *

		if (remaining.length() > 0) { // more to parse...
			while (remaining.length() > 0) {
				if (remaining.charAt(0) == '*' || remaining.charAt(0) == '\u00D7') {
					remaining = remaining.substring(1); // chew *
					value = value.multiply(parseFunction());
				}
				else if (remaining.charAt(0) == '/' || remaining.charAt(0) == '\u00F7') {
					remaining = remaining.substring(1); // chew /
					double divisor = parseFunction().doubleValue();
					String errMsg = "Expression encountered divide by zero.";
					try {
						// The zero divisor is tested on the double value, before BigDecimal.divide
						// is reached.
						if (divisor == 0d) {
							throw new ScientificCalcException(errMsg);
						}
						// Scale 150, rounded half up. Without a scale, non-terminating quotients
						// such as 1/3 would throw.
						value = value.divide(toBigDecimal(divisor), 150, RoundingMode.HALF_UP);
					} catch (Exception e) {
						// Every exception here, including the zero-divisor one just thrown, is
						// rethrown as ScientificCalcException, with its own message when it has
						// one and the default otherwise.
						if (e.getMessage() != null && !e.getMessage().equals("")) {
							errMsg = e.getMessage();
						}
						throw new ScientificCalcException(errMsg);
					}
				}
				else if (remaining.charAt(0) == '%') {
					remaining = remaining.substring(1); // chew %
					// Percent is computed in double as value × next term / 100, so 50%20 gives 10.
					value = toBigDecimal(value.doubleValue() * parseFunction().doubleValue() / 100d);
				}
				else if (remaining.charAt(0) == '\u00B2') {
					remaining = remaining.substring(1); // chew square sign
					// The square applies to the whole product so far, so "2*3²" gives (2·3)² = 36;
					// the cube below works the same way.
					value = value.multiply(value);
				}
				else if (remaining.charAt(0) == '\u00B3') {
					remaining = remaining.substring(1); // chew cube sign
					value = value.multiply(value).multiply(value);
				}
				else {
					break;
				}
			}
			return value;
		}
		else {
			return value;
		}
	}

	/**
	 * Left fold of + and -, so "5-2-1" gives (5-2)-1 = 2.
	 */
	private BigDecimal parseSum() throws ScientificCalcException {
		BigDecimal value = parseProduct();

		while (remaining.length() > 0) { // more to parse...
			if (remaining.charAt(0) == '+') {
				remaining = remaining.substring(1); // chew +
				value = value.add(parseProduct());
			}
			else if (remaining.charAt(0) == '-') {
				remaining = remaining.substring(1); // chew -
				value = value.subtract(parseProduct());
			}
			else {
				break;
			}
		}
		return value;
	}

	public BigDecimal evaluate() throws ScientificCalcException {
		// Restarting from the stored expression lets evaluate run more than once on one instance,
		// each run parsing from the start.
		remaining = expression.intern();
		return parseSum();
	}
}

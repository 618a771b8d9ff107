package com.lorrilix.libraries.util.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The extendable argument reader transmits command line arguments into lists of
 * typified parameters.
 */
public class ArgsReader {

	private final List<ArgsParameter> parameters = new ArrayList<ArgsParameter>();
	
	private final List<ArgsSwitch> switches = new ArrayList<ArgsSwitch>();
	
	private final List<ArgsProperty> properties = new ArrayList<ArgsProperty>();
	
	private boolean help = false;
	
	/**
	 * Matched exactly and case-sensitively. A help argument ends reading, and any arguments after
	 * it are ignored.
	 */
	private final List<String> helpArgs = Arrays.asList("/?", "/help", "--help", "-help", "help");
	
	private String switchPrefix = "-";
	
	private String propertyPrefix = "";
	
	private String propertyDelimiter = "=";
	
	/** pre-part of regex, (...) catches character before delimiter (and any whitespace before) */
	private static final String PROP_DELIM_REGEX_PRE = "(?!\\\\)([\\w])(\\s)*";
	
	/**
	 * Must be rebuilt together with pattern whenever the delimiter changes, as
	 * setPropertyDelimiter does.
	 */
	private String propDelimRegex = PROP_DELIM_REGEX_PRE + propertyDelimiter;
		
	private Pattern pattern = Pattern.compile(propDelimRegex);
	
	/**
	 * Default switch prefix is &quot;-&quot;.
	 * Switch prefix &quot;/&quot; is very common too.
	 */
	public String getSwitchPrefix() {
		return switchPrefix;
	}

	/**
	 * Sets special prefix value to identify switches.
	 * @param switchPrefix
	 */
	public void setSwitchPrefix(String switchPrefix) {
		this.switchPrefix = switchPrefix;
	}

	/**
	 * Default property prefix value is empty string.
	 */
	public String getPropertyPrefix() {
		return propertyPrefix;
	}

	/**
	 * Sets special prefix value to identify properties.
	 * @param propertyPrefix
	 */
	public void setPropertyPrefix(String propertyPrefix) {
		this.propertyPrefix = propertyPrefix;
	}

	/**
	 * Delimiter string between name and value of a property.
	 * Default value is &quot;=&quot;. Values enclosed in double quotes are unquoted.
	 */
	public String getPropertyDelimiter() {
		return propertyDelimiter;
	}

	/**
	 * Sets delimiter between name and value of a property.
	 * The delimiter becomes part of a regular expression.
	 * @param propertyDelimiter
	 */
	public void setPropertyDelimiter(String propertyDelimiter) {
		this.propertyDelimiter = propertyDelimiter;
		propDelimRegex = PROP_DELIM_REGEX_PRE + propertyDelimiter;
		pattern = Pattern.compile(propDelimRegex);
	}

	/**
	 * Every call starts from empty lists. Each argument is tried as help, then property, then
	 * switch, else parameter. With an empty property prefix, "-a=b" therefore becomes a property,
	 * not a switch. Returns false when there are no arguments or help was requested.
	 */
	public boolean read(String... args) {
		reset();
		boolean hasArgs = args != null && args.length > 0;
		if (hasArgs) {
			for(String arg : args) {
				// Null and empty arguments are skipped.
				if (!StringUtil.isEmpty(arg)) {
					if (helpArgs.contains(arg)) {
						help = true;
						break;
					} else if (!caseProperty(arg)) {
						if (arg.startsWith(switchPrefix)) {
							switches.add(new ArgsSwitch(arg.substring(switchPrefix.length())));
						} else {
							parameters.add(new ArgsParameter(arg));
						}
					}
				}
			}
		}
		return hasArgs && !isHelp();
	}
	
	private void reset() {
		parameters.clear();
		switches.clear();
		properties.clear();
		help = false;
	}

	public boolean isHelp() {
		return help;
	}
	
	public List<ArgsParameter> getParameters() {
		return parameters;
	}

	public List<ArgsSwitch> getSwitches() {
		return switches;
	}

	public List<ArgsProperty> getProperties() {
		return properties;
	}
	
	public boolean hasParameters() {
		return !parameters.isEmpty();
	}
	
	public boolean hasSwitches() {
		return !switches.isEmpty();
	}
	
	public boolean hasProperties() {
		return !properties.isEmpty();
	}
	
	public boolean isSwitch(String value) {
		boolean result = false;
		for(ArgsSwitch p : switches) {
			if (value.equals(p.getValue()))
			{
				result = true;
				break;
			}
		}
		return result;
	}
	
	public ArgsProperty getProperty(String name) {
		ArgsProperty result = null;
		for(ArgsProperty p : properties) {
			if (name.equals(p.getName())) {
				result = p;
				break;
			}
		}
		return result;
	}

	private boolean caseProperty(String arg) {
		boolean result = false;
		if (testProperty(arg)) {
			String[] entry = resolve(arg);
			String name = entry[0];
			String value = entry[1];
			// Only values of two or more characters are unquoted, so a lone quote stays as it is.
			// For example, "x y" becomes x y.
			if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
				value = value.substring(1, value.length()-1);
			}
			// An escaped colon in the name is unescaped, e.g. a\:b becomes a:b.
			name = name.replaceAll("\\\\:", ":");
			properties.add(new ArgsProperty(name, value));
			result = true;
		}
		return result;
	}
	
    /**
     * With delimiter "=", "key =v" first matches "y =" from index 2 to 5. The name runs from after
     * the prefix up to the matched word character ("key"), dropping whitespace before the
     * delimiter. The value is the rest ("v"). Only the first match counts, so "a=b=c" gives value
     * "b=c".
     */
    protected String[] resolve(String arg) {
        Matcher matcher = pattern.matcher(arg);
        String[] result = new String[2];
        if (matcher.find()) {
            int matchStart = matcher.start();
            int matchEnd = matcher.end();
            result[0] = arg.substring((propertyPrefix.length()), (matchStart+1));
            result[1] = arg.substring(matchEnd);
        }
        return result;
    }

	private boolean testProperty(String arg) {
		boolean result = false;
		// With a prefix, the argument must start with it and also contain the delimiter. Without a
		// prefix, any argument containing the delimiter counts as a property. Either way resolve must
		// find the delimiter after a word character, so "=x" and "a.=b" are no properties.
		if (propertyPrefix.length() > 0 ) {
			result = arg.startsWith(propertyPrefix) && arg.contains(propertyDelimiter);
		} else {
			result = arg.contains(propertyDelimiter);
		}
		return result && pattern.matcher(arg).find();
	}

}

package de.bramezo.rre;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A pattern written in a readable language and compiled to a regular expression. The pattern is a
 * row of parts separated by whitespace, which matches one or more whitespace characters in the text:
 * <ul>
 * <li>text between paragraph signs is literal, e.g. <code>§Rechnung Nr.§</code>;</li>
 * <li>a word calls the extension of that function name, or of the function name the language files
 * give the word (<code>datum</code> = <code>date</code>); a parameter follows in brackets, e.g.
 * <code>betrag(§Summe§)</code>.</li>
 * </ul>
 * Anything else, such as an unknown word or a regular expression, makes {@link #compile} throw.
 */
public class ReadablePattern
{
	private final Pattern pattern;

	private ReadablePattern(Pattern pattern)
	{
		this.pattern=pattern;
	}

	/**
	 * @throws IllegalArgumentException if the text is not a readable pattern
	 */
	public static ReadablePattern compile(List<ReadablePatternExtension> extensions, String pattern, boolean ignoreCase)
	{
		Builder builder=new Builder();
		if(ignoreCase)
		{
			builder.flags=Pattern.CASE_INSENSITIVE|Pattern.UNICODE_CASE;
		}
		int pos=0;
		int len=pattern.length();
		while(true)
		{
			while(pos<len && Character.isWhitespace(pattern.charAt(pos)))
			{
				pos++;
			}
			if(pos==len)
			{
				break;
			}
			if(builder.regex.length()>0)
			{
				builder.addRegEx("\\s+");
			}
			int start=pos;
			if(pattern.charAt(pos)=='§')
			{
				pos=endOfText(pattern, pos)+1;
				builder.text(Builder.removeParagraph(pattern.substring(start, pos)));
			}
			else
			{
				while(pos<len && (Character.isLetterOrDigit(pattern.charAt(pos)) || pattern.charAt(pos)=='_'))
				{
					pos++;
				}
				String word=pattern.substring(start, pos);
				String param=null;
				if(pos<len && pattern.charAt(pos)=='(')
				{
					int paramStart=pos+1;
					while(pos<len && pattern.charAt(pos)!=')')
					{
						pos=pattern.charAt(pos)=='§' ? endOfText(pattern, pos)+1 : pos+1;
					}
					if(pos==len)
					{
						throw new IllegalArgumentException("Missing ')' in "+pattern);
					}
					param=pattern.substring(paramStart, pos++);
				}
				if(pos<len && !Character.isWhitespace(pattern.charAt(pos)))
				{
					throw new IllegalArgumentException("Unexpected '"+pattern.charAt(pos)+"' at "+pos+" in "+pattern);
				}
				builder.call(extensions, word, param);
			}
		}
		if(builder.regex.length()==0)
		{
			throw new IllegalArgumentException("Empty pattern");
		}
		return builder.build();
	}

	private static int endOfText(String pattern, int start)
	{
		int end=pattern.indexOf('§', start+1);
		if(end<0)
		{
			throw new IllegalArgumentException("Missing closing § in "+pattern);
		}
		return end;
	}

	public Matcher matcher(CharSequence input)
	{
		return pattern.matcher(input);
	}

	/**
	 * Puts a regular expression together piece by piece. Its methods return the builder itself.
	 */
	public static class Builder
	{
		/** Words of the languages added, each with the function name it stands for. */
		private static final Map<String, String> words=new HashMap<String, String>();
		// Day, month and year in the layouts yyyy-m-d, d/m/yyyy and d.m.yyyy.
		private static final String DATE="(?:\\d{4}-[01]?[0-9]-[0-3]?[0-9]|[0-3]?[0-9]/[01]?[0-9]/\\d{4}|[0-3]?[0-9]\\.[01]?[0-9]\\.\\d{4})";

		private final StringBuilder regex=new StringBuilder();
		private int flags;

		/**
		 * Adds the words of a language: each key is a word, its value the function name it calls.
		 */
		public static void addLanguage(Properties language)
		{
			for(String word:language.stringPropertyNames())
			{
				words.put(word, language.getProperty(word).trim());
			}
		}

		/**
		 * Returns the text without the paragraph signs that enclose it: "§Summe§" gives "Summe".
		 */
		public static String removeParagraph(String text)
		{
			text=text.trim();
			if(text.length()>=2 && text.startsWith("§") && text.endsWith("§"))
			{
				return text.substring(1, text.length()-1);
			}
			return text;
		}

		public Builder capture()
		{
			regex.append('(');
			return this;
		}

		public Builder captureEnd()
		{
			regex.append(')');
			return this;
		}

		public Builder date()
		{
			regex.append(DATE);
			return this;
		}

		public Builder addRegEx(String regEx)
		{
			regex.append(regEx);
			return this;
		}

		/** Literal text; any run of whitespace in it matches any run in the text. */
		private void text(String text)
		{
			String[] parts=text.trim().split("\\s+");
			for(int i=0;i<parts.length;i++)
			{
				regex.append(i>0 ? "\\s+" : "").append(Pattern.quote(parts[i]));
			}
		}

		private void call(List<ReadablePatternExtension> extensions, String word, String param)
		{
			String function=words.getOrDefault(word, word);
			for(ReadablePatternExtension extension:extensions)
			{
				if(extension.getFunctionName().equals(function))
				{
					extension.createRegEx(this, param);
					return;
				}
			}
			throw new IllegalArgumentException("Unknown word: "+word);
		}

		/**
		 * @throws java.util.regex.PatternSyntaxException if the expression is not valid
		 */
		public ReadablePattern build()
		{
			return new ReadablePattern(Pattern.compile(regex.toString(), flags));
		}
	}

	/**
	 * A function of the pattern language: it adds the regular expression for its name.
	 */
	public interface ReadablePatternExtension
	{
		String getFunctionName();

		/**
		 * @param param the text in brackets after the name, or null
		 */
		void createRegEx(Builder builder, String param);
	}
}

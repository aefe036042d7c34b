/*
 * Picks a document type for a PDF and builds its target file name. findMatchingHandler converts
 * the PDF to text with the external pdftotext tool, builds one handler per Type element of the XML
 * config and scores each handler by the share of its select patterns that match. Matching also
 * stores captured values under parameter names, which getTargetFilename later puts into ${KEY}
 * placeholders, so match must run before getTargetFilename. The static block registers German
 * vocabulary and the date, year, month and betrag pattern functions shared by all handlers.
 */
package de.bramezo.scan;

import de.bramezo.log.Log;
import de.bramezo.rre.ReadablePattern;
import de.bramezo.rre.ReadablePattern.Builder;
import de.bramezo.rre.ReadablePattern.ReadablePatternExtension;
import de.bramezo.util.rcp.ApplicationHandler;
import de.bramezo.util.rcp.RCPUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class DocumentTypeHandler
{
	private static final Log LOG = Log.getLogger(DocumentTypeHandler.class);
	
    private List<Select> selects=new ArrayList<Select>();
    private String fileName;
    private Map<String,String> parameters=new HashMap<String, String>();
    private String name;
    private double score;
    private double scoreLimit;
    /**
     * Filled once by the static block, before any constructor compiles patterns with it.
     */
    private static List<ReadablePatternExtension> extensions=new ArrayList<ReadablePatternExtension>();

    static
    {
    	Properties props=new Properties();
    	try
		{
			props.load(ReadablePattern.class.getResourceAsStream("german.properties"));
		}
		catch (IOException e)
		{
			LOG.error("", e);
		}
    	// Maps these words to the names of the year and month functions registered below.
    	props.setProperty("jahr", "year");
    	props.setProperty("monat", "month");
    	Builder.addLanguage(props);
    	extensions.add(new ReadablePatternExtension()
		{
			@Override
			public String getFunctionName()
			{
				return "date";
			}
			@Override
			public void createRegEx(Builder builder, String param)
			{
				builder.capture().date().captureEnd();
			}
		});
    	extensions.add(new ReadablePatternExtension()
		{
			@Override
			public String getFunctionName()
			{
				return "year";
			}
			@Override
			public void createRegEx(Builder builder, String param)
			{
				// Three whitespace-bounded alternatives: yyyy-m-d, d/m/yyyy and d.m.yyyy. Each has
				// its own group holding the four-digit year, so only one group is set, and match()
				// takes the first non-null group.
				builder.addRegEx("(?:" +
						"(?:(?<=\\s)(\\d{4})\\-[01]{0,1}[0-9]-[0-3]{0,1}[0-9](?=\\s))|" +
						"(?:(?<=\\s)[0-3]{0,1}[0-9]/[01]{0,1}[0-9]/(\\d{4})(?=\\s))|" +
						"(?:(?<=\\s)[0-3]{0,1}[0-9]\\.[01]{0,1}[0-9]\\.(\\d{4})(?=\\s))" +
						")");
			}
		});
    	extensions.add(new ReadablePatternExtension()
		{
			@Override
			public String getFunctionName()
			{
				return "month";
			}
			@Override
			public void createRegEx(Builder builder, String param)
			{
				// Same three date forms as the year function, but each group captures the one- or
				// two-digit month instead.
				builder.addRegEx("(?:" +
						"(?:(?<=\\s)\\d{4}\\-([01]{0,1}[0-9])-[0-3]{0,1}[0-9](?=\\s))|" +
						"(?:(?<=\\s)[0-3]{0,1}[0-9]/([01]{0,1}[0-9])/\\d{4}(?=\\s))|" +
						"(?:(?<=\\s)[0-3]{0,1}[0-9]\\.([01]{0,1}[0-9])\\.\\d{4}(?=\\s))" +
						")");
			}
		});
    	extensions.add(new ReadablePatternExtension()
		{
			@Override
			public String getFunctionName()
			{
				return "betrag";
			}
			@Override
			public void createRegEx(Builder builder, String param)
			{
				// The label text is followed by one or more spaces and a captured run of digits,
				// commas and dots; "Summe   1.234,56" with label "Summe" captures "1.234,56".
				param=Builder.removeParagraph(param);
				builder.addRegEx(param).addRegEx(" +([\\d,\\.]+)");
			}
		});
    }
    
    public static void main(String[] args)
	{
    	originalImageFiles.add("1");
    	originalImageFiles.add("3");
    	originalImageFiles.add("2");
    	originalImageFiles.add("4");
    	sort142536();
		System.out.println(imageFiles);
	}
    
    static List<String> originalImageFiles = new ArrayList<>();
    static List<String> imageFiles = new ArrayList<>();
    /**
     * Moves each second-half item after a first-half item: [1,2,3,4,5,6] becomes [1,4,2,5,3,6].
     * With two or fewer items imageFiles is left unchanged.
     */
    protected static void sort142536()
	{
		if(originalImageFiles.size()<=2)
		{
			return;
		}
		imageFiles = new ArrayList<>(originalImageFiles);
		int pos=0;
		int removeIndex=imageFiles.size()/2 + imageFiles.size()%2;
		int end=imageFiles.size()/2 + imageFiles.size()%2;
		while(pos<end)
		{
			String item = imageFiles.remove(removeIndex);
			imageFiles.add(pos+1, item);
			pos+=2;
			removeIndex++;
		}
	}
    
    public static DocumentTypeHandler findMatchingHandler(File confFile, File file) throws DocumentException, IOException, InterruptedException
    {
    	// The PDF is converted with -layout into a temporary text file (pdftotext is also looked
    	// up in ./xpdf), which is read completely and then deleted.
    	File txtFile=File.createTempFile(file.getName(), ".txt");
    	ApplicationHandler app=new ApplicationHandler("pdftotext");
    	app.addSearchPath("./xpdf");
    	app.addParameter("-layout");
    	app.addParameter(file.getAbsolutePath());
    	app.addParameter(txtFile.getAbsolutePath());
		app.execute(true);
		byte[] data = Files.readAllBytes(txtFile.toPath());
		txtFile.delete();
    	// Decoded with the platform default charset.
    	String text=new String(data);
    	List<DocumentTypeHandler> handlers = new ArrayList<DocumentTypeHandler>();
    	// A missing config is first created from docTypes.xml.sample in the working directory.
    	if(!confFile.exists())
    	{
    		File sample=new File("docTypes.xml.sample");
    		RCPUtilities.copy(sample, confFile);
    	}
    	InputStream in=new FileInputStream(confFile);
    	try
    	{
    		Reader reader=new InputStreamReader(in ,"UTF-8");
    		readHandlers(reader, handlers);
    	}
    	finally
    	{
    		in.close();
    	}
    	double maxScore=0;
		DocumentTypeHandler bestMatch=null;
    	DocumentTypeHandler defaultHandler=null;
    	for(int i=0;i<handlers.size();i++)
    	{
    		DocumentTypeHandler handler=handlers.get(i);
    		// A handler with a positive scoreLimit is not scored but kept as the fallback; if
    		// several have one, the last wins. Scores must be strictly higher to replace, so ties
    		// keep the earlier handler.
    		if(handler.scoreLimit>0)
    		{
    			defaultHandler=handler;
    		}
    		else
    		{
    			double score=handler.match(text);
    			System.out.println("Score for "+handler.name + ": " +score);
    			if(score>maxScore)
    			{
    				bestMatch=handler;
    				maxScore=score;
    			}
    		}
    	}
    	// With a fallback limit of 0.5, a best score of 0.4 selects the fallback, while 0.6 keeps
    	// the scored match.
    	if(defaultHandler!=null && defaultHandler.scoreLimit>maxScore)
    	{
    		bestMatch=defaultHandler;
    		maxScore=defaultHandler.scoreLimit;
    	}
    	// Returns null when no handler matched anything and no fallback has a positive limit.
    	if(maxScore>0)
    	{
        	return bestMatch;
    	}
    	return null;
    }

	private static void readHandlers(Reader in, List<DocumentTypeHandler> handlers) throws DocumentException
	{
		SAXReader reader=new SAXReader();
		try
		{
			// External entities are turned off for the config parse; a parser that rejects the
			// feature is logged and used anyway.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (SAXException e)
		{
			LOG.warn("Unable to disable external entities", e);
		}
    	Document doc=reader.read(in);
    	List<Element> types=doc.selectNodes("/DocTypes/Type");
    	for(int i=0;i<types.size();i++)
    	{
    		Element el=types.get(i);
    		DocumentTypeHandler handler=new DocumentTypeHandler(el);
    		handlers.add(handler);
    	}
	}
    
	File saveFile(File file, File targetfile) throws IOException
	{
		targetfile.getParentFile().mkdirs();
		RCPUtilities.copy(file,targetfile);
		return targetfile;
	}
	
	String getTargetFilename()
	{
		String filename=fileName;
    	// Calendar.MONTH counts from 0, hence the +1. Both values are added to the parameters
    	// before substitution.
    	parameters.put("CURRENT_YEAR", ""+new GregorianCalendar().get(Calendar.YEAR));
    	parameters.put("CURRENT_MONTH", ""+(new GregorianCalendar().get(Calendar.MONTH)+1));
		for(String key:parameters.keySet())
		{
			filename=filename.replace("${"+key+"}", toFileNamePart(parameters.get(key)));
		}     		
		//create numbered files
		int i=1;
		File target=new File(filename.replace("${NUM}", ""+ i));
		while(target.exists() && filename.contains("${NUM}"))
		{
			i++;
			target=new File(filename.replace("${NUM}", ""+ i));
		}     		
		return target.getAbsolutePath();
	}

	private static String toFileNamePart(String value)
	{
		// Slashes become hyphens so a captured value cannot add directory levels; a value of only
		// dots, such as "..", becomes underscores.
		String part=value.replace('/', '-').replace('\\', '-');
		if(part.matches("\\.+"))
		{
			part=part.replace('.', '_');
		}
		return part;
	}

	private double match(String text)
	{
		// The score is the fraction of selects that find a match, e.g. 3 of 4 gives 0.75. It is
		// also kept in this.score.
		int score=0;
    	for(int i=0;i<selects.size();i++)
    	{
    		Select select=selects.get(i);
    		Matcher matcher = select.pattern.matcher(text);
    		boolean match = matcher.find();
    		if(match)
    		{
    			score++;
    			if(select.parameter!=null)
    			{
    				String val=null;
    				// Uses the first non-null group because patterns like year have one group per
    				// alternative.
    				for(int g=1;val==null && g<=matcher.groupCount();g++)
    				{
    					val=matcher.group(g);
    				}
    				if(val!=null)
    				{
    					parameters.put(select.parameter, val.trim());
    				}
    			}
    		}
    	}
    	this.score=1.0*score/selects.size();
    	return this.score;
	}

	public DocumentTypeHandler(Element xmlConfig)
	{
		fileName=xmlConfig.attributeValue("fileTargetName");
		name=xmlConfig.attributeValue("name");
		String tmp=xmlConfig.attributeValue("scoreLimit");
		// Without the attribute scoreLimit stays 0, which makes this a scored handler rather than
		// the fallback.
		if(tmp!=null)
		{
			scoreLimit=Double.parseDouble(tmp);
		}
		List<Element> nodes=xmlConfig.selectNodes("select");
		for(int i=0;i<nodes.size();i++)
		{
			Element eselect=nodes.get(i);
			String patt=eselect.attributeValue("pattern");
			ReadablePattern pattern=null;
			try
			{
				// If the text does not compile as a readable pattern, it is used as a plain
				// regular expression.
				pattern = ReadablePattern.compile(extensions,patt,false);
			}
			catch(Exception e)
			{
				pattern = new Builder().addRegEx(patt).build();
			}
			Select select=new Select(pattern);
			select.parameter=eselect.attributeValue("parameter");
			selects.add(select);
		}
	}
	/**
	 * Pairs a compiled pattern with the optional parameter name that receives its captured value.
	 */
	class Select
	{
		ReadablePattern pattern;
		String parameter;
		
		public Select(ReadablePattern pattern)
		{
			this.pattern=pattern;
		}
	}

	protected String getName()
	{
		return name;
	}
}

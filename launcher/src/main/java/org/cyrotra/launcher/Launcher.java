package org.cyrotra.launcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Launcher
{
	private boolean								stateVerbose			= false;

	private List								myClassPathEntries		= new ArrayList();
	private List								myApplicationParameters	= new ArrayList();
	private Map									myVirtualMachineProperties = new HashMap();

	/** The name of the application main class to load */
	private String								myApplicationClassName	= null;

	/** The name of the application entry method to invoke */
	private String								myApplicationMethodName	= "main";

	/** The XML document holding the configuration */
	private Document							myConfigurationDocument	= null;

	/**
	 * The startup main method
	 */
	public static void main(String[] args) throws Throwable
	{
		// Find the xml configuration file
		File configurationFile = findXmlConfigurationFile(args);
		// A missing file is reported as IllegalArgumentException rather than as the reader's
		// FileNotFoundException.
		if (configurationFile.exists()) {
			Launcher launcher = new Launcher(configurationFile);
			launcher.initialize();
			launcher.execute();
		} else {
			throw new IllegalArgumentException("No configuration file existent at: " + configurationFile);
		}
	}

	public Launcher(File configurationFile) throws IOException
	{
		// Load the file into a string to replace variables
		BufferedReader fileReader = new BufferedReader(new FileReader(configurationFile));
		StringBuffer fileContent = new StringBuffer();
		try {
			for (String line = fileReader.readLine(); line != null; line = fileReader.readLine()) {
				fileContent.append(line).append('\n');
			}
		} finally {
			fileReader.close();
		}

		// replace variables
		String xmlSourceString = fileContent.toString();
		// Relative paths resolve against the working directory, not the folder of the
		// configuration file.
		File currentDirectory = new File(".").getCanonicalFile();
		// String.replace is literal, so a '$' or '\' in the directory path goes in as it stands,
		// unlike with replaceAll.
		xmlSourceString = xmlSourceString.replace("${launcherDirectory}", currentDirectory.getAbsolutePath());

		// initialize xml document
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setCoalescing(true);
		dbf.setIgnoringComments(true);
		dbf.setIgnoringElementContentWhitespace(true);
		dbf.setNamespaceAware(false);
		dbf.setValidating(false); // no need for dtds

		Reader xmlSourceReader = new StringReader(xmlSourceString);
		try {
			// do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document xmlDocument = db.parse(new InputSource(xmlSourceReader));

			// store for later use
			this.setConfigurationDocument(xmlDocument);

		} catch (ParserConfigurationException e) {
			throw new RuntimeException("Cannot initalize XML parser");
		} catch (SAXException e) {
			// Malformed XML, such as an unclosed element, ends as IllegalArgumentException
			// carrying the parser's message.
			throw new IllegalArgumentException("XML configuration file has an illegal format: " + e.getMessage());
		}
	}

	/**
	 * @param arguments
	 *            the commandline arguments.
	 * @return File the configuration file to use
	 */
	protected static File findXmlConfigurationFile(String[] arguments)
	{
		// With null or no arguments, the default name is used relative to the working directory;
		// arguments after the first are ignored.
		if (arguments == null || arguments.length < 1) {
			// no commandline args, so try the default filename
			return new File("launcher.prefs.xml");
		} else {
			// 1st commandline parameter
			return new File(arguments[0]);
		}
	}

	/**
	 * Create the ClassLoader
	 * 
	 * @return ClassLoader
	 */
	protected ClassLoader createClassLoader()
	{
		// Create a standard classloader
		List urlList = getClassPathEntries();
		URL[] urlArray = new URL[urlList.size()];
		urlList.toArray(urlArray);
		// The parent is the launcher's own class loader, so a class visible to the launcher is
		// taken from there first. Otherwise the URLs are searched in configuration order.
		URLClassLoader loader = new URLClassLoader(urlArray, getClass().getClassLoader());
		return loader;
	}

	/**
	 * Initializes this Launcher
	 */
	public void initialize() throws IOException
	{
		Element xmlElement = getConfigurationDocument().getDocumentElement();
		
		// Check whether to run verbose
		String verbose = xmlElement.getAttribute("verbose");
		// getAttribute gives "" for an absent attribute, so only a case-insensitive "true" turns
		// verbose on. It is read before the child elements so their log lines appear.
		if (verbose != null && verbose.length() > 0 && verbose.equalsIgnoreCase("true")) {
			this.setVerbose(true);
		}
		
		NodeList xmlElements = xmlElement.getChildNodes();
		for (int i=0; i<xmlElements.getLength(); i++) {
			Node xmlNode = xmlElements.item(i);
			if (xmlNode.getNodeType() == Node.ELEMENT_NODE) {
				String nodeName = xmlNode.getNodeName().toLowerCase();
				// Element names match in any case and unknown ones are ignored. Repeated sections
				// add up: classpath entries and arguments are appended, and a later class or
				// method replaces an earlier one.
				if (nodeName.equals("classpath")) {
					// Read info about classpath
					this.initializeClasspath((Element)xmlNode);
				} else if (nodeName.equalsIgnoreCase("application")) {
					this.initializeApplication((Element)xmlNode);
				} else if (nodeName.equalsIgnoreCase("vm")) {
					this.initializeVM((Element)xmlNode);
				}
			}
		}
	}

	/**
	 * Initialize the classpath entries
	 */
	protected void initializeClasspath(Element xmlElement) throws IOException
	{
		// Get all the <lib> and <libdirectory> elements
		NodeList subNodes = xmlElement.getChildNodes();
		
		// If there's a base directory given, set that
		File currentDirectory = new File(".").getCanonicalFile();
		String base = xmlElement.getAttribute("base");
		if (base != null && base.length() > 0) {
			// The base is relative to the working directory and applies only to 'location'
			// entries, not to 'url' ones.
			currentDirectory = new File(currentDirectory, base);
		}
		
		for (int i=0; i<subNodes.getLength(); i++) {
			Node subNode = subNodes.item(i);
			if (subNode.getNodeType() == Node.ELEMENT_NODE) {
				// get the attributes of the lib / libdirectory
				Element subElement = (Element)subNode;
				String subNodeName = subNode.getNodeName().toLowerCase();
				if (subNodeName.equals("lib")) {
					String location = subElement.getAttribute("location");
					String url = subElement.getAttribute("url");
					// When both attributes are given, 'location' wins.
					if (location != null && location.length() > 0) {
						// File.toURL ends the URL with '/' for an existing directory, which
						// URLClassLoader needs to read it as a folder rather than a jar. A
						// directory that does not exist gets no slash.
						File libFile = new File(currentDirectory, location).getCanonicalFile();
						URL libURL = libFile.toURL();
						this.getClassPathEntries().add(libURL);
						if (isVerbose()) System.out.println("- Add LibFile: " + libFile.getCanonicalPath());
					} else if (url != null && url.length() > 0) {
						// Taken as written. A MalformedURLException is an IOException and
						// propagates.
						URL libURL = new URL(url);
						this.getClassPathEntries().add(libURL);
						if (isVerbose()) System.out.println("- Add LibURL:  " + libURL);
					} else {
						throw new IllegalArgumentException("Entry 'lib' must contain 'location' or 'url' attribute");
					}
				} else if (subNodeName.equals("libdirectory")) {
					String location = subElement.getAttribute("location");
					if (location != null && location.length() > 0) {
						File libDirectory = new File(currentDirectory, location);
						// Adds every entry of the directory, files and folders alike, without
						// recursing and in the unspecified order of listFiles. A missing or empty
						// directory adds nothing.
						File[] libFiles = libDirectory.listFiles();
						if (libFiles != null && libFiles.length > 0) {
							for (int j=0; j<libFiles.length; j++) {
								if (isVerbose()) System.out.println("- Add LibFile: " + libFiles[j].getCanonicalPath());
								this.getClassPathEntries().add(libFiles[j].getCanonicalFile().toURL());
							}
						}
					} else {
						throw new IllegalArgumentException("Entry 'libdirectory' must contain 'location' attribute");
					}
				}
			}
		}
	}
	
	protected void initializeApplication(Element xmlElement)
	{
		// Get the class and method from the element
		String className    = xmlElement.getAttribute("class");
		String methodName   = xmlElement.getAttribute("method");
		
		// The class is required; the method is optional and otherwise stays "main".
		if (className != null && className.length() >= 1) {
			this.setApplicationClassName(className);
			if (this.isVerbose()) System.out.println("- Set main class: " + className);
			if (methodName != null && methodName.length() > 0) {
				if (this.isVerbose()) System.out.println("- Set entry method: " + methodName);
				this.setApplicationMethodName(methodName);
			}
		} else {
			throw new IllegalArgumentException("No main class specified");
		}
		
		// Get all arguments of this application
		NodeList children = xmlElement.getChildNodes();
		for (int i=0; i<children.getLength(); i++) {
			Node currentNode = children.item(i);
			if (currentNode.getNodeType() == Node.ELEMENT_NODE && currentNode.getNodeName().equalsIgnoreCase("argument")) {
				Element currentElement = (Element)currentNode;
				// An absent value adds ""; arguments keep their document order.
				String currentValue = currentElement.getAttribute("value");
				if (isVerbose()) System.out.println("- Set Parameter: '" + currentValue + "'");
				this.getApplicationParameters().add(currentValue);
			}
		}
	}

	/**
	 * Reads the system properties to set for the application
	 * 
	 * @param xmlElement
	 *            the element holding the property entries
	 */
	protected void initializeVM(Element xmlElement)
	{
		NodeList children = xmlElement.getChildNodes();
		for (int i=0; i<children.getLength(); i++) {
			Node currentNode = children.item(i);
			if (currentNode.getNodeType() == Node.ELEMENT_NODE && currentNode.getNodeName().equalsIgnoreCase("property")) {
				Element currentElement = (Element)currentNode;
				// A later property with the same name replaces an earlier one, and a missing name
				// gives the key "". Properties take effect only in execute.
				this.getVirtualMachineProperties().put(currentElement.getAttribute("name"), currentElement.getAttribute("value"));
				if (isVerbose()) System.out.println("- Set SysProperty: '" + currentElement.getAttribute("name") + "' = '" + currentElement.getAttribute("value") + "'");
			}
		}
	}
	
	/**
	 * Execute this Launcher, starting up the configured application
	 */
	public void execute() throws Throwable
	{
		String className = getApplicationClassName();
		String methodName = getApplicationMethodName();
		try {
			// Initialize system properties
			System.getProperties().putAll(this.getVirtualMachineProperties());
			
			ClassLoader classLoader = createClassLoader();
			// Lets libraries that load classes through the context loader find the configured
			// classpath.
			Thread.currentThread().setContextClassLoader(classLoader);

			// Get method reference to the application entry method (static)
			// Step 1: Load the application main class
			Class mainClass = classLoader.loadClass(className);

			// Step 2: get a method reference
			Method mainMethod = mainClass.getMethod(methodName, new Class[] {
				String[].class
			});
			
			// Step 3: Start up the application with the given parameters
			List parameterList = getApplicationParameters();
			String[] parameterArray = new String[parameterList.size()];
			parameterList.toArray(parameterArray);
			// The array is wrapped so it is passed as the single String[] argument instead of
			// being spread as the varargs list.
			mainMethod.invoke(null, new Object[] {
				parameterArray
			});

		} catch (ClassNotFoundException e) {
			throw new ClassNotFoundException("Cannot find application main class: " + className);
		} catch (IllegalAccessException e) {
			throw new IllegalAccessException("Application main class is not accessible: " + className);
		} catch (NoSuchMethodException e) {
			throw new NoSuchMethodException("Cannot find application entry method: "
					+ methodName + " [" + e.getMessage() + "]");
		} catch (InvocationTargetException e) {
			// Rethrows the application's own exception, unwrapped.
			throw e.getCause();
		}
	}

	/**
	 * @return List of URLs to use for the classloader
	 */
	protected List getClassPathEntries()
	{
		return myClassPathEntries;
	}

	/**
	 * @return List the application parameters
	 */
	protected List getApplicationParameters()
	{
		return myApplicationParameters;
	}
	
	/**
	 * @return the myVirtualMachineProperties
	 */
	protected Map getVirtualMachineProperties()
	{
		return this.myVirtualMachineProperties;
	}

	/**
	 * @param className
	 *            the name of the ApplicationClass
	 */
	protected void setApplicationClassName(String className)
	{
		this.myApplicationClassName = className;
	}

	/**
	 * @return String the name of the application class
	 */
	protected String getApplicationClassName()
	{
		return this.myApplicationClassName;
	}

	/**
	 * @param methodName
	 *            the name of the ApplicationMethod
	 */
	protected void setApplicationMethodName(String methodName)
	{
		this.myApplicationMethodName = methodName;
	}

	/**
	 * @return String the name of the application entry method
	 */
	protected String getApplicationMethodName()
	{
		return this.myApplicationMethodName;
	}

	/**
	 * @param document
	 *            the document holding the configuration
	 */
	protected void setConfigurationDocument(Document document)
	{
		this.myConfigurationDocument = document;
	}

	/**
	 * @return Document the document holding the configuration
	 */
	protected Document getConfigurationDocument()
	{
		return this.myConfigurationDocument;
	}
	
	/**
	 * @param state the new state
	 */
	protected void setVerbose(boolean state)
	{
		this.stateVerbose = state;
	}

	/**
	 * @return the stateVerbose
	 */
	protected boolean isVerbose()
	{
		return this.stateVerbose;
	}
}

package com.lorrilix.libraries.util.html;

import com.lorrilix.libraries.util.common.Lazy;
import com.lorrilix.libraries.util.io.Buffer;
import com.lorrilix.libraries.util.io.Pump;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Utility class for HTML / XHTML processing.
 * NOTE: Since this class resolves the XHTML DTDs from local class path resources you have to make sure to use
 * the {@link #getXHTMLBody(String)}, {@link #createShortTextFromXHTML(String)} and {@link #parseXHTML(String, boolean)}
 * methods, otherwise the DTDs are not resolved from the local resources.
 */
public class HTMLUtil
{
  private static final Logger logger = Logger.getLogger(HTMLUtil.class.getName());

  /** Required namespace for XHTML 1.0 */
  public static final String XHTML_NS = "http://www.w3.org/1999/xhtml";
  /** Used DOCTYPE for XHTML 1.0 */
  public static final String XHTML_DTD_TRANSITIONAL =
      "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"" +
          "http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">";
  // reduced DTDs if you are not interested in the stylesheet/declaration definitions of XHTML 1.0
  // the full DTD is used by default, it just doesn't hurt...
  private static final boolean XHTML_DTD_ENTITIES_ONLY =
      Boolean.parseBoolean(System.getProperty("HTMLUtil.xhtmlDTDEntitiesOnly", "false"));

  /**
   * Runs once at class load, so both properties must be set before HTMLUtil is first used.
   */
  static
  {
    if (XHTML_DTD_ENTITIES_ONLY)
    {
      logger.fine("Using reduced DTD for XHTML.");
    }

    if (Boolean.parseBoolean(System.getProperty("HTMLUtil.enableGrammarCaching", "false")))
    {
      // Changes a JVM-wide system property, so its effect reaches beyond HTMLUtil.
      XERCES.enableGrammarCaching();
    }
  }

  /**
   * Encapsulates Xerces specific system property values.
   */
  public static final class XERCES
  {
    /** Don't instantiate */
    private XERCES() {}

    /**
     * Use Xerces memory grammar cache, so schemas and DTDs are now cached in memory.
     */
    public static void enableGrammarCaching()
    {
      System.setProperty(
          "com.sun.org.apache.xerces.internal.xni.parser.XMLParserConfiguration",
          "com.sun.org.apache.xerces.internal.parsers.XMLGrammarCachingConfiguration");
      logger.fine("Grammar caching enabled.");
    }
  }

  /**
   * XML EntityResolver for caching and returning XHTML DTD and entity definitions
   * from class path resources below /entity/.
   */
  private static class LocalResourceDispatcher implements EntityResolver, LSResourceResolver
  {
    /**
     * @see org.xml.sax.EntityResolver#resolveEntity(java.lang.String, java.lang.String)
     */
    @Override
    public synchronized InputSource resolveEntity(final String publicId, final String systemId)
        throws SAXException, IOException
    {
      // Synchronized because the single static dispatcher shares a plain HashMap across all
      // parsing threads. The lock also covers the class path read.
      InputSource inputSource = null;
      Buffer buffer = null;

      // The entry has three states: absent means not looked up yet, a Buffer means found, and
      // Void.class means known to be missing.
      Object entry = memCache.get(systemId);
      if (entry == null)
      {
        // look up the entity in the class path
        InputStream localResource = getClass().getResourceAsStream(getCachePath(systemId));
        if (localResource != null)
        {
          try
          {
            // cache value immediately into memory
            buffer = readResource(localResource);
            memCache.put(systemId, buffer);
          }
          finally
          {
            localResource.close();
          }
        }
        else
        {
          // Missing resources are cached too, so each system id costs at most one class path
          // lookup.
          memCache.put(systemId, Void.class);
        }
      }
      else
      {
        if (entry instanceof Buffer)
        {
          buffer = (Buffer) entry;
        }
      }

      if (buffer != null)
      {
        // Each call asks the cached buffer for a stream, so the class path resource is read only
        // once.
        inputSource = new InputSource(buffer.getInputStream());
        inputSource.setPublicId(publicId);
        inputSource.setSystemId(systemId);
      }

      // Null means not available locally. localEntityResolver turns that into empty content, and
      // resolveResource returns null.
      return inputSource;
    }

    /**
     * Returns the class path resource path for the given system id.
     * @param systemId
     * @return path of the resource below /entity/
     */
    private String getCachePath(final String systemId)
    {
      String path = null;

      // check for reduced XHTML DTD
      if (XHTML_DTD_ENTITIES_ONLY
          && ("http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd".equals(systemId)
          || "http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd".equals(systemId)
          || "http://www.w3.org/TR/xhtml1/DTD/xhtml1-frameset.dtd".equals(systemId)))
      {
        // The reduced DTD replaces the three XHTML 1.0 DTDs only when the property is set.
        // Otherwise they map by host and path like any other id.
        path = "/entity/xhtml-entities-only.dtd";
      }

      if (path == null)
      {
        URI uri = URI.create(systemId);
        path = new StringBuilder("/entity/")
            .append(uri.getHost())
            .append(uri.getPath())
            .toString();
      }

      return path;
    }

    /**
     * In-memory cache of resolved resources by system id.<br>
     * Void.class marks resources that are not available locally.
     */
    private final HashMap<String, Object> memCache = new HashMap<>();

    /**
     * Reads the whole stream into a buffer.
     * @param pStream
     * @return buffer with the data of the stream
     * @throws IOException
     */
    public Buffer readResource(final InputStream pStream) throws IOException
    {
      Buffer buffer = new Buffer(Buffer.DEFAULT_SIZE);

      new Pump(pStream, buffer, 512).pump();
      return buffer;
    }

    /**
     * @see org.w3c.dom.ls.LSResourceResolver#resolveResource(java.lang.String,
     *      java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public LSInput resolveResource(final String type, final String namespaceURI, final String publicId,
        final String systemId, final String baseURI)
    {
      LSInput lsInput = null;

      // Any failure here yields null. For an LSResourceResolver that asks the parser to open the
      // resource by its system id itself.
      try
      {
        InputSource inputSource = resolveEntity(publicId, systemId);

        if (inputSource != null)
        {
          lsInput = ((DOMImplementationLS) DOMImplementationRegistry
              .newInstance().getDOMImplementation("LS")).
              createLSInput();

          lsInput.setPublicId(publicId);
          lsInput.setSystemId(systemId);
          lsInput.setByteStream(inputSource.getByteStream());
        }
      }
      catch (Exception pException)
      {
        // resource not resolvable, null is returned
      }

      return lsInput;
    }
  }

  /**
   * One builder per thread because DocumentBuilder is not thread-safe. A failed creation stores
   * null, and getDocumentBuilder then throws for that thread on every call.
   */
  private static final ThreadLocal<DocumentBuilder> parserThreadLocal = new ThreadLocal<DocumentBuilder>()
  {
    @Override
    protected DocumentBuilder initialValue()
    {
      DocumentBuilder documentBuilder = null;
      try
      {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // Needed so that getElementsByTagNameNS can find body in XHTML_NS.
        documentBuilderFactory.setNamespaceAware(true);

        documentBuilder = documentBuilderFactory.newDocumentBuilder();
      }
      catch (Throwable t)
      {
        logger.log(Level.SEVERE, "Error during creation of XML parser", t);
      }
      return documentBuilder; // may be null or a valid value
    }
  };

  private static final LocalResourceDispatcher localResourceDispatcher = new LocalResourceDispatcher();

  /**
   * Resolves entities of parsed documents from the local class path resources only.
   * Entities that are not available locally resolve to empty content.
   */
  private static final EntityResolver localEntityResolver = new EntityResolver()
  {
    @Override
    public InputSource resolveEntity(final String publicId, final String systemId)
        throws SAXException, IOException
    {
      // Entities not found locally become empty content instead of being fetched from their system
      // id, so parsing never goes to the network. Declarations from such a DTD are simply absent.
      InputSource inputSource = localResourceDispatcher.resolveEntity(publicId, systemId);
      if (inputSource == null)
      {
        inputSource = new InputSource(new StringReader(""));
        inputSource.setPublicId(publicId);
        inputSource.setSystemId(systemId);
      }
      return inputSource;
    }
  };

  private static DocumentBuilder getDocumentBuilder()
  {
    final DocumentBuilder documentBuilder = parserThreadLocal.get();
    if (documentBuilder == null)
    {
      throw new RuntimeException("XML parser not available");
    }
    // reset clears what the previous parse on this thread left behind, so the resolver is set
    // after it, not before.
    documentBuilder.reset();
    documentBuilder.setEntityResolver(localEntityResolver);

    return documentBuilder;
  }

  private HTMLUtil() {}

  /**
   * Matches only the literal tags. A body with attributes or in upper case does not split.
   */
  private static final Pattern splitBody = Pattern.compile("<body>|</body>");

  /**
   * Extracts the XHTML 1.0 content from the &lt;body>&lt;/body> element.
   * @param source XHTML 1.0 source to parse.
   * @return content of &lt;body>...&lt;/body> from the source, or the unchanged source if it can't be split.
   */
  public static String getXHTMLBodySource(String source)
  {
    String result = source;

    if (result != null)
    {
      String[] parts = splitBody.split(result, -1);
      // Exactly one opening and one closing tag give three parts: "a<body>b</body>c" yields "b".
      // Trailing empty strings are kept, so a source ending in </body> also gives three parts.
      if (parts.length == 3)
      {
        result = parts[1];
      }
    }

    return result;
  }

  /**
   * Parses the given XHTML 1.0 source and optionally validates it.
   * @param source XHTML source
   * @param validate true = perform validation against the XHTML 1.0 transitional schema
   * @return possibly validated XHTML 1.0 document (never null)
   * @throws SAXException
   * @throws IOException
   */
  public static Document parseXHTML(String source, boolean validate) throws SAXException, IOException
  {
    DocumentBuilder documentBuilder = getDocumentBuilder();
    Document document = documentBuilder.parse(new InputSource(new StringReader(source)));
    if (validate)
    {
      // xhtmlSchema yields null when the schema could not be built, and that is turned into an
      // exception here.
      Schema schema = xhtmlSchema.get();
      if (schema == null)
      {
        throw new RuntimeException("XHTML schema not available");
      }
      // A new Validator per call because the Schema can be shared between threads but a Validator
      // cannot.
      Validator validator = schema.newValidator();
      validator.validate(new DOMSource(document));
    }
    return document;
  }

  /**
   * Returns the body element of the given XHTML 1.0 source.
   * @param source XHTML 1.0 source (document) to parse; null ~> returns null
   * @return null or &lt;body> of the xhtml document
   */
  public static Node getXHTMLBody(String source)
  {
    Node body = null;
    try
    {
      DocumentBuilder documentBuilder = getDocumentBuilder();
      // A null source fails inside the try, so it is logged and null is returned.
      Document document = documentBuilder.parse(new InputSource(new StringReader(source)));
      NodeList list = document.getElementsByTagNameNS(XHTML_NS, "body");
      // Only the first body in the XHTML namespace counts. A document without that namespace has
      // none and gives null.
      if (list.getLength() > 0)
      {
        body = list.item(0); // guaranteed as long as XHTML 1.0 standard is used
      }
    }
    catch (Exception e)
    {
      logger.log(Level.SEVERE, "Error during XML parsing", e);
    }
    return body;
  }

  /**
   * Creates an XHTML document string with the specified parameters.
   * @param title can be null (string will be empty)
   * @param textContent can be null (string will be empty)
   * @return XHTML compatible document string
   */
  public static String createXHTML(String title, String textContent)
  {
    // Title and text pass through toHTML, so "a<b" is written as "a&lt;b".
    StringBuilder xhtml = new StringBuilder();

    // write XHTML document source
    xhtml.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
    xhtml.append("<head>");
    xhtml.append("<title>");
    if (title != null)
    {
      xhtml.append(toHTML(title)); // correct title
    }
    xhtml.append("</title>");
    xhtml.append("</head>");
    xhtml.append("<body>");
    xhtml.append("<p>");
    if (textContent != null)
    {
      xhtml.append(toHTML(textContent)); // correct describing text
    }
    xhtml.append("</p>");
    xhtml.append("</body>");
    xhtml.append("</html>");

    return xhtml.toString();
  }

  /**
   * Escapes the following characters in a string to HTML entities:
   * '\'', '"', '<', '>', '&'.<br>
   * Other characters (0x0 - 0x7F) are not modified (for readability).<br>
   * Characters above 0x7F are written as numeric character references.
   * @param s string to escaped to HTML
   * @return converted string with escaped HTML entities
   */
  public static String toHTML(String s)
  {
    // A null s throws NullPointerException.
    int len = s.length();
    StringBuilder b = new StringBuilder(len);
    for (int i = 0; i < len; i++)
    {
      char c = s.charAt(i);
      switch (c)
      {
      case '\'':
        b.append("&#39;");
        break;
      case '"':
        b.append("&quot;");
        break;
      case '<':
        b.append("&lt;");
        break;
      case '>':
        b.append("&gt;");
        break;
      case '&':
        b.append("&amp;");
        break;
      default:
        // Applies per code point; for example 'é' (233) becomes "&#233;", and a surrogate pair one
        // reference. Control characters below 0x20 are kept as they are.
        if (c > 0x7F) // character requires special encoding
        {
          int codePoint = s.codePointAt(i);
          b.append("&#").append(codePoint).append(";");
          i += Character.charCount(codePoint) - 1;
        }
        else
        {
          b.append(c);
        }
      }
    }
    return b.toString();
  }

  /**
   * Extracts and appends the text from an XHTML source. All tags are discarded.
   * @param source XHTML source representing the document (decodes to the HTML &lt;body> element)
   * @return processed string, if the document and body is not null, else empty string
   */
  public static String createShortTextFromXHTML(String source)
  {
    StringBuilder buf = new StringBuilder();
    if (source != null)
    {
      Node body = getXHTMLBody(source);
      if (body != null)
      {
        createShortText(body, buf);
      }
    }
    return buf.toString();
  }

  /**
   * Recursive implementation for creation of short text from XHTML
   * @param node current element
   * @param buf string builder to collect the text contents
   */
  private static void createShortText(Node node, StringBuilder buf)
  {
    // Only text nodes contribute; comments and CDATA sections add nothing. Because normalize_space
    // puts a space before each later token, text split across elements stays separated:
    // "<b>a</b>b" gives "a b".
    switch (node.getNodeType())
    {
    case Node.TEXT_NODE:
      normalize_space(node.getNodeValue(), buf);
      break;
    default:
      break; // skip element
    }
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
    {
      createShortText(child, buf);
    }
  }

  /**
   * XSLT normalize-space(s): collapses multiple white space characters to a " " character, while
   * trimming the whole string.<br>
   * Note: The {@link #toHTML(String)} method will escape only some characters, not all. If you
   * require both, it is recommended to call:
   * {@code String content = normalizeSpace(...); toHTML(content);}
   * @param s string to process
   * @return single spaced string
   */
  public static String normalizeSpace(String s)
  {
    StringBuilder buf = new StringBuilder();
    normalize_space(s, buf);
    return buf.toString();
  }

  /**
   * Collapses multiple whitespace characters to a " " character, and trims the whole string.
   * @param s string to process
   * @param buf resulting string builder, where spaces are appended sequentially
   */
  private static void normalize_space(String s, StringBuilder buf)
  {
    if (s != null)
    {
      // The delimiters include U+00A0, so a no-break space also separates words. Empty or
      // all-space input appends nothing.
      StringTokenizer tokenizer = new StringTokenizer(s, " \t\n\r\f\u00A0");
      while (tokenizer.hasMoreTokens())
      {
        // Tests the builder's existing length, so appending to a non-empty builder also adds a
        // space before the first token.
        if (buf.length() > 0)
        {
          buf.append(" ");
        }
        buf.append(tokenizer.nextToken());
      }
    }
  }

  /**
   * Lazily created XHTML 1.0 transitional schema.
   */
  private static final Lazy<Schema> xhtmlSchema = new Lazy<Schema>()
  {
    @Override
    protected Schema init()
    {
      Schema schema = null;
      try
      {
        SchemaFactory factory = SchemaFactory.newInstance(javax.xml.XMLConstants.W3C_XML_SCHEMA_NS_URI);
        // Schema imports are looked up locally first. When the dispatcher returns null, the
        // factory loads them itself.
        factory.setResourceResolver(localResourceDispatcher);
        // getResource returns null if the xsd is missing from the class path. The resulting
        // NullPointerException is caught below and the schema stays null.
        schema = factory.newSchema(new StreamSource(HTMLUtil.class.getResource("/xsd/xhtml1-transitional.xsd").toString()));
      }
      catch (Exception e)
      {
        logger.log(Level.SEVERE, "Error during creation of XHTML schema", e);
      }
      return schema;
    }
  };
}

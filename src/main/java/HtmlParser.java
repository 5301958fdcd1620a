/*
 * Turns an HTML string into two parallel lists, where entry i of texts belongs to entry i of tags.
 * Text runs are tagged with the last style tag seen. Links, fonts, images, forms and inputs become
 * their own entries, with relative URLs resolved against the page URL. Images are fetched while
 * parsing, so parse blocks on the network. The public lists are replaced only when parsing ends,
 * so until then they keep the previous page.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class HtmlParser
{
	public static Vector tags = new Vector();
	public static Vector texts = new Vector();

	public static void parse(String html, String pageUrl)
	{
		Vector newTags = new Vector();
		Vector newTexts = new Vector();
		String current = "BR";
		// After A or FONT, follower holds the matching closing tag, and the next text run is
		// tagged TEXT. If the closing tag comes first, a TEXT entry carrying followerDefault is
		// added instead, so <a href="x"></a> still yields both an A and a TEXT entry.
		String follower = null;
		String followerDefault = "";
		int i = 0;

		while (i < html.length())
		{
			int open = html.indexOf('<', i);

			if (open == -1)
			{
				open = html.length();
			}

			String text = html.substring(i, open).trim();

			if (text.length() > 0)
			{
				add(newTags, newTexts, (follower != null) ? "TEXT" : current, text);
				follower = null;
			}

			if (open == html.length())
			{
				break;
			}

			int close = html.indexOf('>', open);

			if (close == -1)
			{
				break;
			}

			String tag = html.substring(open + 1, close).trim();
			String name = ChatController.split(tag + " ", ' ')[0].toUpperCase();
			i = close + 1;

			if (follower != null && name.equals(follower))
			{
				add(newTags, newTexts, "TEXT", followerDefault);
				follower = null;
			}

			if (name.startsWith("/") || name.equals("BR") || name.equals("BR/"))
			{
				current = "BR";
			}
			else if (name.equals("P") || name.equals("B") || name.equals("I") || name.equals("PRE") || name.equals("CENTER") || name.equals("LI") || name.equals("DD") || name.equals("DT") || name.equals("TITLE") || name.equals("MAX99"))
			{
				current = name;
			}
			else if (name.equals("A"))
			{
				followerDefault = resolve(pageUrl, attribute(tag, "href"));
				add(newTags, newTexts, "A", followerDefault);
				follower = "/A";
			}
			else if (name.equals("FONT"))
			{
				String colour = attribute(tag, "color");
				// "#ff0000" becomes "ff0000", a missing colour becomes "0", and a named colour
				// passes through unchanged.
				add(newTags, newTexts, "FONT", colour.startsWith("#") ? colour.substring(1) : (colour.equals("") ? "0" : colour));
				followerDefault = "";
				follower = "/FONT";
			}
			else if (name.equals("IMG"))
			{
				Object image = "";

				try
				{
					byte data[] = HttpFetchThread.fetch(resolve(pageUrl, attribute(tag, "src")), null);
					image = Image.createImage(data, 0, data.length);
				}
				catch (Exception error)
				{
					System.out.println("img: " + error.toString());
				}

				// IMG is the one entry whose text is not a String. It holds the decoded Image, or
				// "" when fetching or decoding failed, so readers must check the type.
				newTags.addElement("IMG");
				newTexts.addElement(image);
			}
			else if (name.equals("FORM"))
			{
				add(newTags, newTexts, "FORM", resolve(pageUrl, attribute(tag, "action")));
			}
			else if (name.equals("INPUT"))
			{
				String type = attribute(tag, "type").toLowerCase();

				if (type.equals("submit"))
				{
					add(newTags, newTexts, "INPUT_BTN", attribute(tag, "value"));
				}
				else
				{
					// Every input other than submit yields a pair: its name under HIDDEN or
					// INPUT_TXT, then its value under VALUE.
					add(newTags, newTexts, type.equals("hidden") ? "HIDDEN" : "INPUT_TXT", attribute(tag, "name"));
					add(newTags, newTexts, "VALUE", attribute(tag, "value"));
				}
			}
		}

		tags = newTags;
		texts = newTexts;
	}

	private static void add(Vector newTags, Vector newTexts, String tag, String text)
	{
		newTags.addElement(tag);
		newTexts.addElement(text);
	}

	private static String attribute(String tag, String name)
	{
		// The attribute is found in a lower-cased copy, but the value is cut from the original
		// tag, so its case is kept: HREF='Page.html' gives Page.html.
		String lower = tag.toLowerCase();
		int index = lower.indexOf(name + "=");

		if (index == -1)
		{
			return "";
		}

		int start = index + name.length() + 1;
		char quote = tag.charAt(start);

		if (quote == '"' || quote == '\'')
		{
			int end = tag.indexOf(quote, start + 1);
			return tag.substring(start + 1, (end == -1) ? tag.length() : end);
		}

		int end = tag.indexOf(' ', start);
		return tag.substring(start, (end == -1) ? tag.length() : end);
	}

	private static String resolve(String pageUrl, String link)
	{
		if (link.indexOf("://") != -1)
		{
			return link;
		}

		int query = pageUrl.indexOf('?');
		String base = (query == -1) ? pageUrl : pageUrl.substring(0, query);

		if (link.startsWith("/"))
		{
			return base.substring(0, base.indexOf('/', base.indexOf("//") + 2)) + link;
		}

		return base.substring(0, base.lastIndexOf('/') + 1) + link;
	}
}

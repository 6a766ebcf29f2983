/*
 * Builds the TokenProtocol XML messages a client sends, reads the replies into XmlEntity objects,
 * and produces a digest over each message's fields through CryptUtils.getDigest. Each message kind
 * has up to three methods. A create method writes entity fields as child elements in a fixed
 * order. A parse method fills a new entity from a reply. A PackageMac method joins the same fields
 * with a caller-given separator before digesting. The create methods only copy packMac, so the
 * caller sets it before building the XML. Only parseConfigXml writes shared static state (in
 * Constants), and toXml and toObj map whole objects through XStream.
 */
package com.syvolia.util;

import android.util.Xml;

import com.syvolia.app.Constants;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Every member is static and the class declares no fields; the only shared state any method
 * touches is the pair of Constants values that parseConfigXml assigns.
 */
public class XmlUtils {

	// 获取activeRequest xml String
	public static String createActiveRequestXml4iCloudKey(XmlEntity activeRequest) {
		// The whole document is collected in memory; on failure the catch swaps in a fresh writer,
		// so a caller gets an empty string, never a half-written message, and an empty result is
		// the failure signal.
		StringWriter stringWriter = new StringWriter();
		XmlSerializer serializer;
		try {
			serializer = Xml.newSerializer();
			serializer.setOutput(stringWriter);

			// The encoding argument only labels the XML declaration, since output goes to a
			// StringWriter as characters rather than bytes; the null standalone flag leaves the
			// standalone attribute out of the declaration.
			serializer.startDocument("utf-8", null);

			// The root is written even when the entity is null, so a null request yields a
			// document holding only an empty TokenProtocol element rather than an empty string.
			serializer.startTag("", "TokenProtocol");
			if (activeRequest != null) {
				serializer.startTag("", "Version");
				serializer.text(activeRequest.getVersion());
				serializer.endTag("", "Version");

				serializer.startTag("", "PackageType");
				serializer.text(activeRequest.getPackType());
				serializer.endTag("", "PackageType");

				serializer.startTag("", "MobileType");
				serializer.text(activeRequest.getMobileType());
				serializer.endTag("", "MobileType");

				serializer.startTag("", "EtpsId");
				serializer.text(activeRequest.getEtpsId());
				serializer.endTag("", "EtpsId");

				serializer.startTag("", "KeyDisperseFactor");
				serializer.text(activeRequest.getKeyFactor());
				serializer.endTag("", "KeyDisperseFactor");

				// A packType that is not a decimal integer makes parseInt throw
				// NumberFormatException, which the catch below turns into an empty result. Only
				// the RESUME and REAUTO types add TokenSN and TokenServiceCode; for any other type
				// the output goes straight from KeyDisperseFactor to PackageMac, the same choice
				// getActiveRequestPackageMac4iCloudKey makes.
				if (Integer.parseInt(activeRequest.getPackType()) == Constants.PACK_TYPE_RESUME
						|| Integer.parseInt(activeRequest.getPackType()) == Constants.PACK_TYPE_REAUTO) {
					serializer.startTag("", "TokenSN");
					serializer.text(activeRequest.getTokenSN());
					serializer.endTag("", "TokenSN");

					serializer.startTag("", "TokenServiceCode");
					serializer.text(activeRequest.getServiceCode());
					serializer.endTag("", "TokenServiceCode");
				}

				// PackageMac is copied exactly as the entity holds it and is not computed here, so
				// the digest has to be obtained and stored in packMac before this method is
				// called.
				serializer.startTag("", "PackageMac");
				serializer.text(activeRequest.getPackMac());
				serializer.endTag("", "PackageMac");
			}
			serializer.endTag("", "TokenProtocol");

			serializer.endDocument();
		} catch (Exception e) {
			// Replacing the writer discards whatever elements were already written, so partial
			// output never reaches the caller.
			stringWriter = new StringWriter();
			System.out.println("create active request xml error:" + e.getMessage());
			e.printStackTrace();
		}

		return stringWriter.toString();
	}

	// 获取activeRequest xml String
	public static String createActiveRequestXml4iWiFi(XmlEntity activeRequest) {
		StringWriter stringWriter = new StringWriter();
		XmlSerializer serializer;
		try {
			serializer = Xml.newSerializer();
			serializer.setOutput(stringWriter);

			serializer.startDocument("utf-8", null);

			serializer.startTag("", "TokenProtocol");
			if (activeRequest != null) {
				serializer.startTag("", "Version");
				serializer.text(activeRequest.getVersion());
				serializer.endTag("", "Version");

				serializer.startTag("", "PackageType");
				serializer.text(activeRequest.getPackType());
				serializer.endTag("", "PackageType");

				serializer.startTag("", "MobileType");
				serializer.text(activeRequest.getMobileType());
				serializer.endTag("", "MobileType");

				serializer.startTag("", "EtpsId");
				serializer.text(activeRequest.getEtpsId());
				serializer.endTag("", "EtpsId");

				serializer.startTag("", "KeyDisperseFactor");
				serializer.text(activeRequest.getKeyFactor());
				serializer.endTag("", "KeyDisperseFactor");

				// Unlike the iCloudKey variant there is no branch on package type: MobileTel and
				// UpdateSeed are always written, in the same order
				// getActiveRequestPackageMac4iWiFi joins them.
				serializer.startTag("", "MobileTel");
				serializer.text(activeRequest.getMobileTel());
				serializer.endTag("", "MobileTel");

				serializer.startTag("", "UpdateSeed");
				serializer.text(activeRequest.getUpdateSeed());
				serializer.endTag("", "UpdateSeed");

				serializer.startTag("", "PackageMac");
				serializer.text(activeRequest.getPackMac());
				serializer.endTag("", "PackageMac");
			}
			serializer.endTag("", "TokenProtocol");

			serializer.endDocument();
		} catch (Exception e) {
			// Same failure rule as the other create methods: the half-built text is dropped and an
			// empty string returned.
			stringWriter = new StringWriter();
			System.out.println("create active request xml error:" + e.getMessage());
			e.printStackTrace();
		}

		return stringWriter.toString();
	}

	// 解析activeResponse xml String
	public static XmlEntity parseActiveResponseXml(String xmlBuffer) {
		// Stays null until a TokenProtocol start tag is seen, so a reply without that root yields
		// null and any element met before the root is ignored; a second TokenProtocol start tag
		// replaces the entity with a new empty one, dropping fields read so far.
		XmlEntity activeResponse = null;

		try {
			XmlPullParser xmlParser = Xml.newPullParser();

			// A null xmlBuffer makes the StringReader constructor throw NullPointerException,
			// which lands in the catch and makes the method return null.
			xmlParser.setInput(new StringReader(xmlBuffer));

			int eventCode = xmlParser.getEventType();
			String tagName;

			// One event is handled per pass; start tags are the only events acted on, while
			// END_TAG, TEXT and the initial START_DOCUMENT simply fall through to the next() call
			// at the bottom.
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG: {
					tagName = xmlParser.getName();

					if (tagName.equals("TokenProtocol")) {
						activeResponse = new XmlEntity();
					}
					else if (activeResponse != null) {
						// Names are matched wherever they occur below the root, not just as direct
						// children, and elements not named in this chain are skipped; a field
						// whose element is absent keeps whatever value a new XmlEntity starts
						// with.
						if (tagName.equals("Version")) {
							// nextText() reads the element's text and leaves the parser on its
							// END_TAG, so the next() at the loop's end moves past it; an element
							// holding a child element instead of plain text makes nextText throw,
							// and the whole parse returns null.
							activeResponse.setVersion(xmlParser.nextText());
						}
						else if (tagName.equals("PackageType")) {
							activeResponse.setPackType(xmlParser.nextText());
						}
						else if (tagName.equals("MobileType")) {
							activeResponse.setMobileType(xmlParser.nextText());
						}
						else if (tagName.equals("TokenType")) {
							activeResponse.setTokenType(xmlParser.nextText());
						}
						else if (tagName.equals("TokenSN")) {
							activeResponse.setTokenSN(xmlParser.nextText());
						}
						else if (tagName.equals("TokenAlgorithm")) {
							activeResponse.setTokenAlgorithm(xmlParser.nextText());
						}
						else if (tagName.equals("TimeInterval")) {
							activeResponse.setInterval(xmlParser.nextText());
						}
						else if (tagName.equals("TokenCodeLen")) {
							activeResponse.setTokenCodeLen(xmlParser.nextText());
						}
						else if (tagName.equals("TokenSeedLen")) {
							activeResponse.setTokenSeedLen(xmlParser.nextText());
						}
						else if (tagName.equals("TokenSeed")) {
							activeResponse.setTokenSeed(xmlParser.nextText());
						}
						else if (tagName.equals("TokenServiceCode")) {
							activeResponse.setServiceCode(xmlParser.nextText());
						}
						else if (tagName.equals("DCServerTime")) {
							activeResponse.setServerTime(xmlParser.nextText());
						}
						else if (tagName.equals("ResponseCode")) {
							// ResponseCode must be decimal digits; an empty element or text such
							// as OK makes parseInt throw, and the catch then discards the whole
							// reply even if every other field parsed.
							activeResponse.setResponseCode(Integer.parseInt(xmlParser.nextText()));
						}
						else if (tagName.equals("PackageMac")) {
							activeResponse.setPackMac(xmlParser.nextText());
						}
					}
				}
					break;
				default:
					break;
				}

				eventCode = xmlParser.next();
			}
		} catch (Exception e) {
			// Any failure discards the partly filled entity, so a non-null result means the parser
			// reached the end of the document without error.
			activeResponse = null;
			System.out.println("parse active response xml error:" + e.getMessage());
			e.printStackTrace();
		}

		return activeResponse;
	}

	// 获取activeRequest mac
	public static byte[] getActiveRequestPackageMac4iCloudKey(XmlEntity activeRequest, String separator) {
		// strAuto stays empty except for REAUTO and RESUME packages, where it begins with the
		// separator so it can follow the key factor directly. Example with separator "|": version
		// 1, packType 2, mobileType 3, etpsId E, keyFactor K, tokenSN S, serviceCode C give
		// "1|2|3|E|K|S|C" when 2 is one of those two types, otherwise "1|2|3|E|K".
		String strAuto = "";
		// Unlike the create methods, nothing here catches the NumberFormatException a non-numeric
		// packType raises, so it reaches the caller; a null entity fails the same way with
		// NullPointerException.
		if (Integer.parseInt(activeRequest.getPackType()) == Constants.PACK_TYPE_REAUTO
				|| Integer.parseInt(activeRequest.getPackType()) == Constants.PACK_TYPE_RESUME) {
			strAuto = new StringBuilder(String.valueOf(separator)).append(activeRequest.getTokenSN()).append(separator)
					.append(activeRequest.getServiceCode()).toString();
		}

		// String.valueOf turns a null version into the text "null", and StringBuilder.append does
		// the same for the other null fields, so a missing value changes the digest instead of
		// raising an error.
		String srcBuffer = new StringBuilder(String.valueOf(activeRequest.getVersion())).append(separator)
				.append(activeRequest.getPackType()).append(separator).append(activeRequest.getMobileType()).append(separator)
				.append(activeRequest.getEtpsId()).append(separator).append(activeRequest.getKeyFactor()).append(strAuto)
				.toString();

		System.out.println("srcBuffer length: " + srcBuffer.length());

		// getBytes() encodes with the platform default charset, so non-ASCII field values give
		// bytes that depend on that default; getRegisterSMSCodeRequestPackageMac is the only
		// method here that names UTF-8.
		return CryptUtils.getDigest(Constants.ALGORITHM_SHA1, srcBuffer.getBytes());
	}

	// 获取activeRequest mac
	public static byte[] getActiveRequestPackageMac4iWiFi(XmlEntity activeRequest, String separator) {
		// Always seven fields and six separators, matching the seven value elements
		// createActiveRequestXml4iWiFi writes before PackageMac; with "|" the input reads
		// version|packType|mobileType|etpsId|keyFactor|mobileTel|updateSeed.
		String srcBuffer = new StringBuilder(String.valueOf(activeRequest.getVersion())).append(separator)
				.append(activeRequest.getPackType()).append(separator).append(activeRequest.getMobileType()).append(separator)
				.append(activeRequest.getEtpsId()).append(separator).append(activeRequest.getKeyFactor()).append(separator)
				.append(activeRequest.getMobileTel()).append(separator).append(activeRequest.getUpdateSeed()).toString();

		System.out.println("srcBuffer length: " + srcBuffer.length());

		return CryptUtils.getDigest(Constants.ALGORITHM_SHA1, srcBuffer.getBytes());
	}

	// 获取activeResponse mac
	public static byte[] getActiveResponsePackageMac4iCloudKey(XmlEntity activeResponse, String separator) {
		// The test here is on PACK_TPYE_AUTO and PACK_TYPE_RESUME, a different pair from the
		// REAUTO and RESUME pair on the request side. When it holds, strAuto is the service code
		// followed by the separator, which fits between the seed's trailing separator and the
		// server time.
		String strAuto = "";
		if (Integer.parseInt(activeResponse.getPackType()) == Constants.PACK_TPYE_AUTO
				|| Integer.parseInt(activeResponse.getPackType()) == Constants.PACK_TYPE_RESUME) {
			strAuto = new StringBuilder(String.valueOf(activeResponse.getServiceCode())).append(separator).toString();
		}

		// With separator "|" the text runs
		// version|packType|mobileType|tokenType|tokenSN|tokenAlgorithm|interval|tokenCodeLen|tokenSeedLen|tokenSeed|,
		// then serviceCode| only for the two chosen types, then serverTime|responseCode; the int
		// response code is appended in decimal, so 0 becomes "0".
		String srcBuffer = new StringBuilder(String.valueOf(activeResponse.getVersion())).append(separator)
				.append(activeResponse.getPackType()).append(separator).append(activeResponse.getMobileType()).append(separator)
				.append(activeResponse.getTokenType()).append(separator).append(activeResponse.getTokenSN()).append(separator)
				.append(activeResponse.getTokenAlgorithm()).append(separator).append(activeResponse.getInterval())
				.append(separator).append(activeResponse.getTokenCodeLen()).append(separator)
				.append(activeResponse.getTokenSeedLen()).append(separator).append(activeResponse.getTokenSeed())
				.append(separator).append(strAuto).append(activeResponse.getServerTime()).append(separator)
				.append(activeResponse.getResponseCode()).toString();

		// The parsed packMac is not part of this input, so the digest covers every other field the
		// parse method stores.
		return CryptUtils.getDigest(Constants.ALGORITHM_SHA1, srcBuffer.getBytes());
	}

	// 获取activeResponse mac
	public static byte[] getActiveResponsePackageMac4iWiFi(XmlEntity activeResponse, String separator) {
		// Same field run as the iCloudKey response digest except that the service code and its
		// separator are always present, so with "|" it ends
		// ...|tokenSeed|serviceCode|serverTime|responseCode whatever the package type.
		String srcBuffer = new StringBuilder(String.valueOf(activeResponse.getVersion())).append(separator)
				.append(activeResponse.getPackType()).append(separator).append(activeResponse.getMobileType()).append(separator)
				.append(activeResponse.getTokenType()).append(separator).append(activeResponse.getTokenSN()).append(separator)
				.append(activeResponse.getTokenAlgorithm()).append(separator).append(activeResponse.getInterval())
				.append(separator).append(activeResponse.getTokenCodeLen()).append(separator)
				.append(activeResponse.getTokenSeedLen()).append(separator).append(activeResponse.getTokenSeed())
				.append(separator).append(activeResponse.getServiceCode()).append(separator)
				.append(activeResponse.getServerTime()).append(separator).append(activeResponse.getResponseCode())
				.toString();

		return CryptUtils.getDigest(Constants.ALGORITHM_SHA1, srcBuffer.getBytes());
	}

	// 获取adjustRequest xml String
	public static String createAdjustRequestXml(XmlEntity adjustRequest) {
		// The adjust request carries only Version, PackageType and MobileType before PackageMac;
		// getAdjustRequestPackageMac joins exactly those three fields.
		StringWriter stringWriter = new StringWriter();
		XmlSerializer serializer;

		try {
			serializer = Xml.newSerializer();
			serializer.setOutput(stringWriter);

			serializer.startDocument("utf-8", null);

			serializer.startTag("", "TokenProtocol");
			// A null entity still produces the declaration plus an empty TokenProtocol root, as in
			// every create method here.
			if (adjustRequest != null) {
				serializer.startTag("", "Version");
				serializer.text(adjustRequest.getVersion());
				serializer.endTag("", "Version");

				serializer.startTag("", "PackageType");
				serializer.text(adjustRequest.getPackType());
				serializer.endTag("", "PackageType");

				serializer.startTag("", "MobileType");
				serializer.text(adjustRequest.getMobileType());
				serializer.endTag("", "MobileType");

				serializer.startTag("", "PackageMac");
				serializer.text(adjustRequest.getPackMac());
				serializer.endTag("", "PackageMac");
			}
			serializer.endTag("", "TokenProtocol");

			serializer.endDocument();
		} catch (Exception e) {
			stringWriter = new StringWriter();
			System.out.println("create adjust request xml error:" + e.getMessage());
			e.printStackTrace();
		}

		return stringWriter.toString();
	}

	// 解析adjustResponse xml String
	public static XmlEntity parseAdjustResponseXml(String xmlBuffer) {
		// Keeps Version, PackageType, MobileType, DCServerTime, ResponseCode and PackageMac; apart
		// from PackageMac these are the inputs getAdjustResponsePackageMac joins.
		XmlEntity adjustResponse = null;

		try {
			XmlPullParser xmlParser = Xml.newPullParser();

			xmlParser.setInput(new StringReader(xmlBuffer));

			int eventCode = xmlParser.getEventType();
			String tagName;

			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG: {
					tagName = xmlParser.getName();

					if (tagName.equals("TokenProtocol")) {
						adjustResponse = new XmlEntity();
					}
					else if (adjustResponse != null) {
						if (tagName.equals("Version")) {
							adjustResponse.setVersion(xmlParser.nextText());
						}
						else if (tagName.equals("PackageType")) {
							adjustResponse.setPackType(xmlParser.nextText());
						}
						else if (tagName.equals("MobileType")) {
							adjustResponse.setMobileType(xmlParser.nextText());
						}
						else if (tagName.equals("DCServerTime")) {
							adjustResponse.setServerTime(xmlParser.nextText());
						}
						else if (tagName.equals("ResponseCode")) {
							adjustResponse.setResponseCode(Integer.parseInt(xmlParser.nextText()));
						}
						else if (tagName.equals("PackageMac")) {
							adjustResponse.setPackMac(xmlParser.nextText());
						}
					}
				}
					break;
				default:
					break;
				}

				eventCode = xmlParser.next();
			}
		} catch (Exception e) {
			// A failure anywhere in the document, including a bad ResponseCode, yields null rather
			// than a partial entity.
			adjustResponse = null;
			System.out.println("parse adjust response xml error:" + e.getMessage());
			e.printStackTrace();
		}

		return adjustResponse;
	}

	// 获取adjustRequest mac
	public static byte[] getAdjustRequestPackageMac(XmlEntity adjustRequest, String separator) {
		// Example: version "1", packType "5", mobileType "2" with separator "|" give "1|5|2",
		// which is printed and then digested.
		String srcBuffer = new StringBuilder(String.valueOf(adjustRequest.getVersion())).append(separator)
				.append(adjustRequest.getPackType()).append(separator).append(adjustRequest.getMobileType()).toString();

		System.out.println("srcBuffer: " + srcBuffer);

		return CryptUtils.getDigest(Constants.ALGORITHM_SHA1, srcBuffer.getBytes());
	}

	// 获取adjustResponse mac
	public static byte[] getAdjustResponsePackageMac(XmlEntity adjustResponse, String separator) {
		// Appends the server time and the int response code after the three common fields, so
		// version 1, packType 5, mobileType 2, serverTime T and code 0 give "1|5|2|T|0".
		String srcBuffer = new StringBuilder(String.valueOf(adjustResponse.getVersion())).append(separator)
				.append(adjustResponse.getPackType()).append(separator).append(adjustResponse.getMobileType()).append(separator)
				.append(adjustResponse.getServerTime()).append(separator).append(adjustResponse.getResponseCode())
				.toString();

		System.out.println("srcBuffer: " + srcBuffer);

		return CryptUtils.getDigest(Constants.ALGORITHM_SHA1, srcBuffer.getBytes());
	}

	// 获取updateRequest xml String
	public static String createUpdateRequestXml(XmlEntity updateRequest) {
		// Adds MobileVersion and MobileOSVersion after the three common fields, in the order
		// getUpdateRequestPackageMac joins them.
		StringWriter stringWriter = new StringWriter();
		XmlSerializer serializer;

		try {
			serializer = Xml.newSerializer();
			serializer.setOutput(stringWriter);

			serializer.startDocument("utf-8", null);

			serializer.startTag("", "TokenProtocol");
			if (updateRequest != null) {
				serializer.startTag("", "Version");
				serializer.text(updateRequest.getVersion());
				serializer.endTag("", "Version");

				serializer.startTag("", "PackageType");
				serializer.text(updateRequest.getPackType());
				serializer.endTag("", "PackageType");

				serializer.startTag("", "MobileType");
				serializer.text(updateRequest.getMobileType());
				serializer.endTag("", "MobileType");

				serializer.startTag("", "MobileVersion");
				serializer.text(updateRequest.getMobileVersion());
				serializer.endTag("", "MobileVersion");

				serializer.startTag("", "MobileOSVersion");
				serializer.text(updateRequest.getMobileOSVersion());
				serializer.endTag("", "MobileOSVersion");

				serializer.startTag("", "PackageMac");
				serializer.text(updateRequest.getPackMac());
				serializer.endTag("", "PackageMac");
			}
			serializer.endTag("", "TokenProtocol");

			serializer.endDocument();
		} catch (Exception e) {
			stringWriter = new StringWriter();
			System.out.println("create update request xml error:" + e.getMessage());
			e.printStackTrace();
		}

		return stringWriter.toString();
	}

	// 解析updateResponse xml String
	public static XmlEntity parseUpdateResponseXml(String xmlBuffer) {
		// Besides the common fields, keeps MobileVersion, MobileDownloadUrl and ResponseCode,
		// which together with the common fields are the inputs getUpdateResponsePackageMac joins.
		XmlEntity updateResponse = null;

		try {
			XmlPullParser xmlParser = Xml.newPullParser();

			xmlParser.setInput(new StringReader(xmlBuffer));

			int eventCode = xmlParser.getEventType();
			String tagName;

			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG: {
					tagName = xmlParser.getName();

					if (tagName.equals("TokenProtocol")) {
						updateResponse = new XmlEntity();
					}
					else if (updateResponse != null) {
						if (tagName.equals("Version")) {
							updateResponse.setVersion(xmlParser.nextText());
						}
						else if (tagName.equals("PackageType")) {
							updateResponse.setPackType(xmlParser.nextText());
						}
						else if (tagName.equals("MobileType")) {
							updateResponse.setMobileType(xmlParser.nextText());
						}
						else if (tagName.equals("MobileVersion")) {
							updateResponse.setMobileVersion(xmlParser.nextText());
						}
						else if (tagName.equals("MobileDownloadUrl")) {
							updateResponse.setMobileDownloadUrl(xmlParser.nextText());
						}
						else if (tagName.equals("ResponseCode")) {
							// As in the other parse methods, non-numeric ResponseCode text makes
							// the whole result null.
							updateResponse.setResponseCode(Integer.parseInt(xmlParser.nextText()));
						}
						else if (tagName.equals("PackageMac")) {
							updateResponse.setPackMac(xmlParser.nextText());
						}
					}
				}
					break;
				default:
					break;
				}

				eventCode = xmlParser.next();
			}
		} catch (Exception e) {
			updateResponse = null;
			System.out.println("parse update response xml error:" + e.getMessage());
			e.printStackTrace();
		}

		return updateResponse;
	}

	// 获取updateRequest mac
	public static byte[] getUpdateRequestPackageMac(XmlEntity updateRequest, String separator) {
		// Five fields with four separators:
		// version|packType|mobileType|mobileVersion|mobileOSVersion.
		String srcBuffer = new StringBuilder(String.valueOf(updateRequest.getVersion())).append(separator)
				.append(updateRequest.getPackType()).append(separator).append(updateRequest.getMobileType())
				.append(separator).append(updateRequest.getMobileVersion()).append(separator)
				.append(updateRequest.getMobileOSVersion()).toString();

		System.out.println("srcBuffer: " + srcBuffer);

		return CryptUtils.getDigest(Constants.ALGORITHM_SHA1, srcBuffer.getBytes());
	}

	// 获取updateResponse mac
	public static byte[] getUpdateResponsePackageMac(XmlEntity updateResponse, String separator) {
		// The download URL enters the digest exactly as nextText returned it, so surrounding
		// whitespace inside the element becomes part of the digest input.
		String srcBuffer = new StringBuilder(String.valueOf(updateResponse.getVersion())).append(separator)
				.append(updateResponse.getPackType()).append(separator).append(updateResponse.getMobileType())
				.append(separator).append(updateResponse.getMobileVersion()).append(separator)
				.append(updateResponse.getMobileDownloadUrl()).append(separator).append(updateResponse.getResponseCode())
				.toString();

		System.out.println("srcBuffer: " + srcBuffer);

		return CryptUtils.getDigest(Constants.ALGORITHM_SHA1, srcBuffer.getBytes());
	}

	// 获取advRequest xml String
	public static String createAdvRequestXml(XmlEntity advRequest) {
		// Same three-field request layout as the adjust request, with PackageMac last.
		StringWriter stringWriter = new StringWriter();
		XmlSerializer serializer;

		try {
			serializer = Xml.newSerializer();
			serializer.setOutput(stringWriter);

			serializer.startDocument("utf-8", null);

			serializer.startTag("", "TokenProtocol");
			if (advRequest != null) {
				serializer.startTag("", "Version");
				serializer.text(advRequest.getVersion());
				serializer.endTag("", "Version");

				serializer.startTag("", "PackageType");
				serializer.text(advRequest.getPackType());
				serializer.endTag("", "PackageType");

				serializer.startTag("", "MobileType");
				serializer.text(advRequest.getMobileType());
				serializer.endTag("", "MobileType");

				serializer.startTag("", "PackageMac");
				serializer.text(advRequest.getPackMac());
				serializer.endTag("", "PackageMac");
			}
			serializer.endTag("", "TokenProtocol");

			serializer.endDocument();
		} catch (Exception e) {
			stringWriter = new StringWriter();
			System.out.println("create adv request xml error:" + e.getMessage());
			e.printStackTrace();
		}

		return stringWriter.toString();
	}

	// 解析advResponse xml String
	public static XmlEntity parseAdvResponseXml(String xmlBuffer) {
		// PictureUrls is held as a single string exactly as sent; this method does not split it.
		XmlEntity advResponse = null;

		try {
			XmlPullParser xmlParser = Xml.newPullParser();
			xmlParser.setInput(new StringReader(xmlBuffer));
			int eventCode = xmlParser.getEventType();
			String tagName;

			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG: {
					tagName = xmlParser.getName();

					if (tagName.equals("TokenProtocol")) {
						advResponse = new XmlEntity();
					}
					else if (advResponse != null) {
						if (tagName.equals("Version")) {
							advResponse.setVersion(xmlParser.nextText());
						}
						else if (tagName.equals("PackageType")) {
							advResponse.setPackType(xmlParser.nextText());
						}
						else if (tagName.equals("MobileType")) {
							advResponse.setMobileType(xmlParser.nextText());
						}
						else if (tagName.equals("PictureUrls")) {
							advResponse.setPictureUrls(xmlParser.nextText());
						}
						else if (tagName.equals("ResponseCode")) {
							advResponse.setResponseCode(Integer.parseInt(xmlParser.nextText()));
						}
						else if (tagName.equals("PackageMac")) {
							advResponse.setPackMac(xmlParser.nextText());
						}
					}
				}
					break;
				default:
					break;
				}

				eventCode = xmlParser.next();
			}
		} catch (Exception e) {
			advResponse = null;
			System.out.println("parse adv response xml error:" + e.getMessage());
			e.printStackTrace();
		}

		return advResponse;
	}

	// 获取advRequest mac
	public static byte[] getAdvRequestPackageMac(XmlEntity advRequest, String separator) {
		// Example: version "1", packType "6", mobileType "2" and separator "|" give "1|6|2".
		String srcBuffer = new StringBuilder(String.valueOf(advRequest.getVersion())).append(separator)
				.append(advRequest.getPackType()).append(separator).append(advRequest.getMobileType()).toString();

		System.out.println("srcBuffer: " + srcBuffer);

		return CryptUtils.getDigest(Constants.ALGORITHM_SHA1, srcBuffer.getBytes());
	}

	// 获取advResponse mac
	public static byte[] getAdvResponsePackageMac(XmlEntity advResponse, String separator) {
		// Five fields with four separators, the picture text included verbatim:
		// version|packType|mobileType|pictureUrls|responseCode.
		String srcBuffer = new StringBuilder(String.valueOf(advResponse.getVersion())).append(separator)
				.append(advResponse.getPackType()).append(separator).append(advResponse.getMobileType()).append(separator)
				.append(advResponse.getPictureUrls()).append(separator).append(advResponse.getResponseCode()).toString();

		System.out.println("srcBuffer: " + srcBuffer);

		return CryptUtils.getDigest(Constants.ALGORITHM_SHA1, srcBuffer.getBytes());
	}

	// 获取sendMailRequest xml String
	public static String createSendMailRequestXml(XmlEntity sendMailRequest) {
		// Twelve value elements precede PackageMac, in the same order getSendMailRequestPackageMac
		// joins them; a change to one order needs the same change to the other for the digest to
		// describe the message.
		StringWriter stringWriter = new StringWriter();
		XmlSerializer serializer;

		try {
			serializer = Xml.newSerializer();
			serializer.setOutput(stringWriter);

			serializer.startDocument("utf-8", null);

			serializer.startTag("", "TokenProtocol");
			if (sendMailRequest != null) {
				serializer.startTag("", "Version");
				serializer.text(sendMailRequest.getVersion());
				serializer.endTag("", "Version");

				serializer.startTag("", "PackageType");
				serializer.text(sendMailRequest.getPackType());
				serializer.endTag("", "PackageType");

				serializer.startTag("", "MobileType");
				serializer.text(sendMailRequest.getMobileType());
				serializer.endTag("", "MobileType");

				serializer.startTag("", "TokenSN");
				serializer.text(sendMailRequest.getTokenSN());
				serializer.endTag("", "TokenSN");

				serializer.startTag("", "TokenName");
				serializer.text(sendMailRequest.getTokenName());
				serializer.endTag("", "TokenName");

				serializer.startTag("", "EtpsName");
				serializer.text(sendMailRequest.getEtpsName());
				serializer.endTag("", "EtpsName");

				serializer.startTag("", "TokenServiceCode");
				serializer.text(sendMailRequest.getServiceCode());
				serializer.endTag("", "TokenServiceCode");

				serializer.startTag("", "TokenActiveCode");
				serializer.text(sendMailRequest.getActiveCode());
				serializer.endTag("", "TokenActiveCode");

				serializer.startTag("", "TokenActivityType");
				serializer.text(sendMailRequest.getActiveType());
				serializer.endTag("", "TokenActivityType");

				serializer.startTag("", "TokenActivityTime");
				serializer.text(sendMailRequest.getActiveTime());
				serializer.endTag("", "TokenActivityTime");

				serializer.startTag("", "SendEmail");
				serializer.text(sendMailRequest.getEmail());
				serializer.endTag("", "SendEmail");

				serializer.startTag("", "KeyDisperseFactor");
				serializer.text(sendMailRequest.getKeyFactor());
				serializer.endTag("", "KeyDisperseFactor");

				serializer.startTag("", "PackageMac");
				serializer.text(sendMailRequest.getPackMac());
				serializer.endTag("", "PackageMac");
			}
			serializer.endTag("", "TokenProtocol");

			serializer.endDocument();
		} catch (Exception e) {
			stringWriter = new StringWriter();
			System.out.println("create sendmail request xml error:" + e.getMessage());
			e.printStackTrace();
		}

		return stringWriter.toString();
	}

	// 解析sendMailResponse xml String
	public static XmlEntity parseSendMailResponseXml(String xmlBuffer) {
		// Only ResponseCode is taken from the reply; Version, PackageMac and every other element
		// are skipped, leaving those fields as a new XmlEntity holds them.
		XmlEntity sendMailResponse = null;

		try {
			XmlPullParser xmlParser = Xml.newPullParser();
			xmlParser.setInput(new StringReader(xmlBuffer));
			int eventCode = xmlParser.getEventType();
			String tagName;

			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG: {
					tagName = xmlParser.getName();

					if (tagName.equals("TokenProtocol")) {
						sendMailResponse = new XmlEntity();
					}
					else if (sendMailResponse != null) {
						if (tagName.equals("ResponseCode")) {
							sendMailResponse.setResponseCode(Integer.parseInt(xmlParser.nextText()));
						}
					}
				}
					break;
				default:
					break;
				}

				eventCode = xmlParser.next();
			}
		} catch (Exception e) {
			sendMailResponse = null;
			System.out.println("parse sendmail response xml error:" + e.getMessage());
			e.printStackTrace();
		}

		return sendMailResponse;
	}

	// 获取sendMailRequest mac
	public static byte[] getSendMailRequestPackageMac(XmlEntity sendMailRequest, String separator) {
		// With separator "|" the digest input is twelve fields joined by eleven separators,
		// starting version|packType|mobileType|tokenSN and ending activeTime|email|keyFactor.
		String srcBuffer = new StringBuilder(String.valueOf(sendMailRequest.getVersion())).append(separator)
				.append(sendMailRequest.getPackType()).append(separator).append(sendMailRequest.getMobileType())
				.append(separator).append(sendMailRequest.getTokenSN()).append(separator)
				.append(sendMailRequest.getTokenName()).append(separator).append(sendMailRequest.getEtpsName())
				.append(separator).append(sendMailRequest.getServiceCode()).append(separator)
				.append(sendMailRequest.getActiveCode()).append(separator).append(sendMailRequest.getActiveType())
				.append(separator).append(sendMailRequest.getActiveTime()).append(separator)
				.append(sendMailRequest.getEmail()).append(separator).append(sendMailRequest.getKeyFactor()).toString();

		return CryptUtils.getDigest(Constants.ALGORITHM_SHA1, srcBuffer.getBytes());
	}

	// 解析accessResponse xml String
	public static XmlEntity parseAccessResponseXml(String xmlBuffer) {
		// Keeps Version, PackageType, ResponseCode and PackageMac, the parsed fields that
		// getAccessResponsePackageMac joins apart from PackageMac.
		XmlEntity accessResponse = null;

		try {
			XmlPullParser xmlParser = Xml.newPullParser();

			xmlParser.setInput(new StringReader(xmlBuffer));

			int eventCode = xmlParser.getEventType();
			String tagName;

			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG: {
					tagName = xmlParser.getName();

					if (tagName.equals("TokenProtocol")) {
						accessResponse = new XmlEntity();
					}
					else if (accessResponse != null) {
						if (tagName.equals("Version")) {
							accessResponse.setVersion(xmlParser.nextText());
						}
						else if (tagName.equals("PackageType")) {
							accessResponse.setPackType(xmlParser.nextText());
						}
						else if (tagName.equals("ResponseCode")) {
							accessResponse.setResponseCode(Integer.parseInt(xmlParser.nextText()));
						}
						else if (tagName.equals("PackageMac")) {
							accessResponse.setPackMac(xmlParser.nextText());
						}
					}
				}
					break;
				default:
					break;
				}

				eventCode = xmlParser.next();
			}
		} catch (Exception e) {
			accessResponse = null;
			System.out.println("parse access response xml error:" + e.getMessage());
			e.printStackTrace();
		}

		return accessResponse;
	}

	// 获取accessResponse mac
	public static byte[] getAccessResponsePackageMac(XmlEntity accessResponse, String separator) {
		// Integer.toString gives the same decimal text the other digest methods get by appending
		// the int directly; version 1, packType 9 and response code 0 give "1|9|0".
		String srcBuffer = new StringBuilder(String.valueOf(accessResponse.getVersion())).append(separator)
				.append(accessResponse.getPackType()).append(separator)
				.append(Integer.toString(accessResponse.getResponseCode())).toString();

		System.out.println("srcBuffer: " + srcBuffer);

		return CryptUtils.getDigest(Constants.ALGORITHM_SHA1, srcBuffer.getBytes());
	}

	// 解析config xml String
	public static void parseConfigXml(String xmlBuffer) {
		// Assigns static fields in Constants directly and does not look for a TokenProtocol root:
		// an EtpsId or MaxTokenCount element at any depth overwrites them, and a later duplicate
		// wins over an earlier one.
		try {
			XmlPullParser xmlParser = Xml.newPullParser();
			xmlParser.setInput(new StringReader(xmlBuffer));

			int eventCode = xmlParser.getEventType();
			String tagName;

			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG: {
					tagName = xmlParser.getName();

					if (tagName.equals("EtpsId")) {
						Constants.gEtpsId_syvoLia = xmlParser.nextText();
					}
					else if (tagName.equals("MaxTokenCount")) {
						// A non-numeric MaxTokenCount throws into the catch; an EtpsId assigned
						// before that point stays assigned, so a failed parse can leave Constants
						// partly updated.
						Constants.gMaxTokenCount = Integer.parseInt(xmlParser.nextText());
					}
				}
					break;
				default:
					break;
				}
				eventCode = xmlParser.next();
			}
		} catch (Exception e) {
			// Errors are only printed and the method returns normally, so a caller cannot tell
			// from the call whether the config was applied.
			System.out.println("config parse error:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 对象转XML
	 * 
	 * @param obj
	 *            对象
	 * @return String xml字符串
	 */
	public static String toXml(Object obj) {
		// A new XStream with the DOM driver is built on each call, and annotations on the classes
		// it meets are detected while serialising obj.
		XStream xstream = new XStream(new DomDriver());
		xstream.autodetectAnnotations(true);
		return xstream.toXML(obj);
	}

	/**
	 * xml转对象
	 * 
	 * @param xml
	 * @param clazz
	 *            对象类型
	 * @return Object封装的xml对象
	 */
	@SuppressWarnings("unchecked")
	public static <T> T toObj(String xml, Class<T> clazz) throws Exception {
		// Null, empty or whitespace-only input is rejected with NullPointerException before any
		// XStream is built; "  " trims to "" and throws.
		if (xml == null || "".equals(xml.trim())) {
			throw new NullPointerException();
		}
		// A fresh instance per call means the type permissions set below apply to this call only.
		XStream xstream = new XStream(new DomDriver());
		// setupDefaultSecurity turns type checking on, so the allowTypeHierarchy and wildcard
		// permissions added next decide which classes fromXML may create; a document naming some
		// other class makes fromXML throw.
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypeHierarchy(clazz);
		String className = clazz.getName();
		// For a class named com.x.y.Foo, lastIndexOf finds the dot before Foo and the pattern
		// becomes com.x.y.**, admitting that package and its subpackages; a class in the default
		// package has no dot, packageEnd is -1, and only the hierarchy of clazz is added.
		int packageEnd = className.lastIndexOf('.');
		if (packageEnd > 0) {
			xstream.allowTypesByWildcard(new String[] { className.substring(0, packageEnd) + ".**" });
		}
		// processAnnotations registers clazz's annotation aliases before parsing, so a root
		// element named by such an alias maps to clazz; the cast is unchecked, so a document
		// describing another permitted type only fails where the caller uses the result as T.
		xstream.processAnnotations(clazz); // 注解方式
		return (T) xstream.fromXML(xml);
	}

	/******************************** Personal Token Begin ***********************/
	/**
	 * 创建获取注册短信验证码请求xml字符串
	 * 
	 * @param registerRequest
	 */
	public static String createRegisterGetSMSCodeRequestXml(XmlEntity registerRequest) {
		// This request has no MobileType; its seven value elements, Version through MobileTel, are
		// the fields getRegisterSMSCodeRequestPackageMac joins in the same order.
		StringWriter stringWriter = new StringWriter();
		XmlSerializer serializer;
		try {
			serializer = Xml.newSerializer();
			serializer.setOutput(stringWriter);

			serializer.startDocument("utf-8", null);

			serializer.startTag("", "TokenProtocol");
			if (registerRequest != null) {
				serializer.startTag("", "Version");
				serializer.text(registerRequest.getVersion());
				serializer.endTag("", "Version");

				serializer.startTag("", "PackageType");
				serializer.text(registerRequest.getPackType());
				serializer.endTag("", "PackageType");

				serializer.startTag("", "EtpsId");
				serializer.text(registerRequest.getEtpsId());
				serializer.endTag("", "EtpsId");

				serializer.startTag("", "EtpsKey");
				serializer.text(registerRequest.getEtpsKey());
				serializer.endTag("", "EtpsKey");

				serializer.startTag("", "SMSPrefix");
				serializer.text(registerRequest.getSMSPrefix());
				serializer.endTag("", "SMSPrefix");

				serializer.startTag("", "SMSSuffix");
				serializer.text(registerRequest.getSMSSuffix());
				serializer.endTag("", "SMSSuffix");

				serializer.startTag("", "MobileTel");
				serializer.text(registerRequest.getMobileTel());
				serializer.endTag("", "MobileTel");

				serializer.startTag("", "PackageMac");
				serializer.text(registerRequest.getPackMac());
				serializer.endTag("", "PackageMac");
			}
			serializer.endTag("", "TokenProtocol");

			serializer.endDocument();
		} catch (Exception e) {
			stringWriter = new StringWriter();
			System.out.println("create adjust request xml error:" + e.getMessage());
			e.printStackTrace();
		}

		return stringWriter.toString();
	}

	/**
	 * 解析注册获取短信验证码响应xml字符串
	 * 
	 * @param xmlBuffer
	 */
	public static XmlEntity parseRegisterGetSMSCodeResponseXml(String xmlBuffer) {
		// A reply missing ResponseCode still returns an entity, so the response code only reflects
		// the server when the element was present.
		XmlEntity registerResponse = null;
		try {
			XmlPullParser xmlParser = Xml.newPullParser();
			xmlParser.setInput(new StringReader(xmlBuffer));
			int eventCode = xmlParser.getEventType();
			String tagName;

			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG: {
					tagName = xmlParser.getName();

					if (tagName.equals("TokenProtocol")) {
						registerResponse = new XmlEntity();
					}
					else if (registerResponse != null) {
						if (tagName.equals("Version")) {
							registerResponse.setVersion(xmlParser.nextText());
						}
						else if (tagName.equals("PackageType")) {
							registerResponse.setPackType(xmlParser.nextText());
						}
						else if (tagName.equals("SMSCode")) {
							registerResponse.setMobileType(xmlParser.nextText());
						}
						else if (tagName.equals("ResponseCode")) {
							registerResponse.setResponseCode(Integer.parseInt(xmlParser.nextText()));
						}
						else if (tagName.equals("PackageMac")) {
							registerResponse.setPackMac(xmlParser.nextText());
						}
					}
				}
					break;
				default:
					break;
				}

				eventCode = xmlParser.next();
			}
		} catch (Exception e) {
			registerResponse = null;
			System.out.println("parse register getSMSCode response xml error:" + e.getMessage());
			e.printStackTrace();
		}

		return registerResponse;
	}

	/**
	 * 创建注册用户请求xml字符串
	 * 
	 * @param registerRequest
	 */
	public static String createRegisterRequestXml(XmlEntity registerRequest) {
		// Eight value elements precede PackageMac, in the order getRegisterRequestPackageMac joins
		// them, from Version through Password.
		StringWriter stringWriter = new StringWriter();
		XmlSerializer serializer;

		try {
			serializer = Xml.newSerializer();
			serializer.setOutput(stringWriter);

			serializer.startDocument("utf-8", null);

			serializer.startTag("", "TokenProtocol");
			if (registerRequest != null) {
				serializer.startTag("", "Version");
				serializer.text(registerRequest.getVersion());
				serializer.endTag("", "Version");

				serializer.startTag("", "PackageType");
				serializer.text(registerRequest.getPackType());
				serializer.endTag("", "PackageType");

				serializer.startTag("", "MobileType");
				serializer.text(registerRequest.getMobileType());
				serializer.endTag("", "MobileType");

				serializer.startTag("", "EtpsId");
				serializer.text(registerRequest.getEtpsId());
				serializer.endTag("", "EtpsId");

				serializer.startTag("", "KeyDisperseFactor");
				serializer.text(registerRequest.getKeyFactor());
				serializer.endTag("", "KeyDisperseFactor");

				serializer.startTag("", "UserID");
				serializer.text(registerRequest.getUserID());
				serializer.endTag("", "UserID");

				serializer.startTag("", "SMSCode");
				serializer.text(registerRequest.getSMSCode());
				serializer.endTag("", "SMSCode");

				serializer.startTag("", "Password");
				serializer.text(registerRequest.getPassword());
				serializer.endTag("", "Password");

				serializer.startTag("", "PackageMac");
				serializer.text(registerRequest.getPackMac());
				serializer.endTag("", "PackageMac");
			}
			serializer.endTag("", "TokenProtocol");

			serializer.endDocument();
		} catch (Exception e) {
			stringWriter = new StringWriter();
			System.out.println("create adjust request xml error:" + e.getMessage());
			e.printStackTrace();
		}

		return stringWriter.toString();
	}

	/**
	 * 解析注册响应xml字符串
	 * 
	 * @param xmlBuffer
	 */
	public static XmlEntity parseRegisterResponseXml(String xmlBuffer) {
		// Same shape as the other account replies: common fields, ResponseCode and PackageMac,
		// with the whole result null on any parse failure.
		XmlEntity registerResponse = null;
		try {
			XmlPullParser xmlParser = Xml.newPullParser();
			xmlParser.setInput(new StringReader(xmlBuffer));
			int eventCode = xmlParser.getEventType();
			String tagName;

			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG: {
					tagName = xmlParser.getName();

					if (tagName.equals("TokenProtocol")) {
						registerResponse = new XmlEntity();
					}
					else if (registerResponse != null) {
						if (tagName.equals("Version")) {
							registerResponse.setVersion(xmlParser.nextText());
						}
						else if (tagName.equals("PackageType")) {
							registerResponse.setPackType(xmlParser.nextText());
						}
						else if (tagName.equals("MobileType")) {
							registerResponse.setMobileType(xmlParser.nextText());
						}
						else if (tagName.equals("ResponseCode")) {
							registerResponse.setResponseCode(Integer.parseInt(xmlParser.nextText()));
						}
						else if (tagName.equals("PackageMac")) {
							registerResponse.setPackMac(xmlParser.nextText());
						}
					}
				}
					break;
				default:
					break;
				}

				eventCode = xmlParser.next();
			}
		} catch (Exception e) {
			registerResponse = null;
			System.out.println("parse register response xml error:" + e.getMessage());
			e.printStackTrace();
		}

		return registerResponse;
	}

	/**
	 * Login carries no EtpsId; its six value elements are Version, PackageType, MobileType,
	 * KeyDisperseFactor, UserID and Password, the inputs of getLoginRequestPackageMac.
	 */
	public static String createLoginRequestXml(XmlEntity loginRequest) {
		StringWriter stringWriter = new StringWriter();
		XmlSerializer serializer;
		try {
			serializer = Xml.newSerializer();
			serializer.setOutput(stringWriter);

			serializer.startDocument("utf-8", null);

			serializer.startTag("", "TokenProtocol");
			if (loginRequest != null) {
				serializer.startTag("", "Version");
				serializer.text(loginRequest.getVersion());
				serializer.endTag("", "Version");

				serializer.startTag("", "PackageType");
				serializer.text(loginRequest.getPackType());
				serializer.endTag("", "PackageType");

				serializer.startTag("", "MobileType");
				serializer.text(loginRequest.getMobileType());
				serializer.endTag("", "MobileType");

				serializer.startTag("", "KeyDisperseFactor");
				serializer.text(loginRequest.getKeyFactor());
				serializer.endTag("", "KeyDisperseFactor");

				serializer.startTag("", "UserID");
				serializer.text(loginRequest.getUserID());
				serializer.endTag("", "UserID");

				serializer.startTag("", "Password");
				serializer.text(loginRequest.getPassword());
				serializer.endTag("", "Password");

				serializer.startTag("", "PackageMac");
				serializer.text(loginRequest.getPackMac());
				serializer.endTag("", "PackageMac");
			}
			serializer.endTag("", "TokenProtocol");

			serializer.endDocument();
		} catch (Exception e) {
			stringWriter = new StringWriter();
			System.out.println("create login request xml error:" + e.getMessage());
			e.printStackTrace();
		}

		return stringWriter.toString();
	}

	/**
	 * A reply whose root never appears yields null, which is different from a reply that parsed
	 * but carried an error ResponseCode.
	 */
	public static XmlEntity parseLoginResponseXml(String xmlBuffer) {
		XmlEntity loginResponse = null;

		try {
			XmlPullParser xmlParser = Xml.newPullParser();
			xmlParser.setInput(new StringReader(xmlBuffer));
			int eventCode = xmlParser.getEventType();
			String tagName;

			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG: {
					tagName = xmlParser.getName();

					if (tagName.equals("TokenProtocol")) {
						loginResponse = new XmlEntity();
					}
					else if (loginResponse != null) {
						if (tagName.equals("Version")) {
							loginResponse.setVersion(xmlParser.nextText());
						}
						else if (tagName.equals("PackageType")) {
							loginResponse.setPackType(xmlParser.nextText());
						}
						else if (tagName.equals("MobileType")) {
							loginResponse.setMobileType(xmlParser.nextText());
						}
						else if (tagName.equals("ResponseCode")) {
							loginResponse.setResponseCode(Integer.parseInt(xmlParser.nextText()));
						}
						else if (tagName.equals("PackageMac")) {
							loginResponse.setPackMac(xmlParser.nextText());
						}
					}
				}
					break;
				default:
					break;
				}

				eventCode = xmlParser.next();
			}
		} catch (Exception e) {
			loginResponse = null;
			System.out.println("parse login response xml error:" + e.getMessage());
			e.printStackTrace();
		}

		return loginResponse;
	}

	/**
	 * Like the register SMS request, this one omits MobileType and KeyDisperseFactor; its six
	 * value fields match getCheckSMSCodeRequestPackageMac.
	 */
	public static String createCheckSMSCodeRequestXml(XmlEntity checkSMSCodeRequest) {
		StringWriter stringWriter = new StringWriter();
		XmlSerializer serializer;
		try {
			serializer = Xml.newSerializer();
			serializer.setOutput(stringWriter);

			serializer.startDocument("utf-8", null);

			serializer.startTag("", "TokenProtocol");
			if (checkSMSCodeRequest != null) {
				serializer.startTag("", "Version");
				serializer.text(checkSMSCodeRequest.getVersion());
				serializer.endTag("", "Version");

				serializer.startTag("", "PackageType");
				serializer.text(checkSMSCodeRequest.getPackType());
				serializer.endTag("", "PackageType");

				serializer.startTag("", "EtpsId");
				serializer.text(checkSMSCodeRequest.getEtpsId());
				serializer.endTag("", "EtpsId");

				serializer.startTag("", "EtpsKey");
				serializer.text(checkSMSCodeRequest.getEtpsKey());
				serializer.endTag("", "EtpsKey");

				serializer.startTag("", "MobileTel");
				serializer.text(checkSMSCodeRequest.getMobileTel());
				serializer.endTag("", "MobileTel");

				serializer.startTag("", "SMSCode");
				serializer.text(checkSMSCodeRequest.getSMSCode());
				serializer.endTag("", "SMSCode");

				serializer.startTag("", "PackageMac");
				serializer.text(checkSMSCodeRequest.getPackMac());
				serializer.endTag("", "PackageMac");
			}
			serializer.endTag("", "TokenProtocol");

			serializer.endDocument();
		} catch (Exception e) {
			stringWriter = new StringWriter();
			System.out.println("create login request xml error:" + e.getMessage());
			e.printStackTrace();
		}

		return stringWriter.toString();
	}

	/**
	 * Only the common fields, ResponseCode and PackageMac are kept; other elements in the reply
	 * are skipped.
	 */
	public static XmlEntity parseCheckSMSCodeResponseXml(String xmlBuffer) {
		XmlEntity checkSMSCodeResponse = null;

		try {
			XmlPullParser xmlParser = Xml.newPullParser();
			xmlParser.setInput(new StringReader(xmlBuffer));
			int eventCode = xmlParser.getEventType();
			String tagName;

			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG: {
					tagName = xmlParser.getName();

					if (tagName.equals("TokenProtocol")) {
						checkSMSCodeResponse = new XmlEntity();
					}
					else if (checkSMSCodeResponse != null) {
						if (tagName.equals("Version")) {
							checkSMSCodeResponse.setVersion(xmlParser.nextText());
						}
						else if (tagName.equals("PackageType")) {
							checkSMSCodeResponse.setPackType(xmlParser.nextText());
						}
						else if (tagName.equals("MobileType")) {
							checkSMSCodeResponse.setMobileType(xmlParser.nextText());
						}
						else if (tagName.equals("ResponseCode")) {
							checkSMSCodeResponse.setResponseCode(Integer.parseInt(xmlParser.nextText()));
						}
						else if (tagName.equals("PackageMac")) {
							checkSMSCodeResponse.setPackMac(xmlParser.nextText());
						}
					}
				}
					break;
				default:
					break;
				}

				eventCode = xmlParser.next();
			}
		} catch (Exception e) {
			checkSMSCodeResponse = null;
			System.out.println("parse Check SMS Code response xml error:" + e.getMessage());
			e.printStackTrace();
		}

		return checkSMSCodeResponse;
	}

	/**
	 * 创建重置密码请求xml字符串
	 * 
	 * @param resetPasswordRequest
	 */
	public static String createResetPasswordRequestXml(XmlEntity resetPasswordRequest) {
		// Same six value elements as the login request, and getResetPasswordRequestPackageMac
		// joins them in the same order.
		StringWriter stringWriter = new StringWriter();
		XmlSerializer serializer;

		try {
			serializer = Xml.newSerializer();
			serializer.setOutput(stringWriter);

			serializer.startDocument("utf-8", null);

			serializer.startTag("", "TokenProtocol");
			if (resetPasswordRequest != null) {
				serializer.startTag("", "Version");
				serializer.text(resetPasswordRequest.getVersion());
				serializer.endTag("", "Version");

				serializer.startTag("", "PackageType");
				serializer.text(resetPasswordRequest.getPackType());
				serializer.endTag("", "PackageType");

				serializer.startTag("", "MobileType");
				serializer.text(resetPasswordRequest.getMobileType());
				serializer.endTag("", "MobileType");

				serializer.startTag("", "KeyDisperseFactor");
				serializer.text(resetPasswordRequest.getKeyFactor());
				serializer.endTag("", "KeyDisperseFactor");

				serializer.startTag("", "UserID");
				serializer.text(resetPasswordRequest.getUserID());
				serializer.endTag("", "UserID");

				serializer.startTag("", "Password");
				serializer.text(resetPasswordRequest.getPassword());
				serializer.endTag("", "Password");

				serializer.startTag("", "PackageMac");
				serializer.text(resetPasswordRequest.getPackMac());
				serializer.endTag("", "PackageMac");
			}
			serializer.endTag("", "TokenProtocol");

			serializer.endDocument();
		} catch (Exception e) {
			stringWriter = new StringWriter();
			System.out.println("create reset password request xml error:" + e.getMessage());
			e.printStackTrace();
		}

		return stringWriter.toString();
	}

	/**
	 * 解析重置密码响应xml字符串
	 * 
	 * @param xmlBuffer
	 */
	public static XmlEntity parseResetPasswordResponseXml(String xmlBuffer) {
		// A ResponseCode element whose text is not a number makes this return null even when the
		// other fields were present.
		XmlEntity resetPwdResponse = null;
		try {
			XmlPullParser xmlParser = Xml.newPullParser();
			xmlParser.setInput(new StringReader(xmlBuffer));
			int eventCode = xmlParser.getEventType();
			String tagName;

			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG: {
					tagName = xmlParser.getName();

					if (tagName.equals("TokenProtocol")) {
						resetPwdResponse = new XmlEntity();
					}
					else if (resetPwdResponse != null) {
						if (tagName.equals("Version")) {
							resetPwdResponse.setVersion(xmlParser.nextText());
						}
						else if (tagName.equals("PackageType")) {
							resetPwdResponse.setPackType(xmlParser.nextText());
						}
						else if (tagName.equals("MobileType")) {
							resetPwdResponse.setMobileType(xmlParser.nextText());
						}
						else if (tagName.equals("ResponseCode")) {
							resetPwdResponse.setResponseCode(Integer.parseInt(xmlParser.nextText()));
						}
						else if (tagName.equals("PackageMac")) {
							resetPwdResponse.setPackMac(xmlParser.nextText());
						}
					}
				}
					break;
				default:
					break;
				}

				eventCode = xmlParser.next();
			}
		} catch (Exception e) {
			resetPwdResponse = null;
			System.out.println("parse reset password response xml error:" + e.getMessage());
			e.printStackTrace();
		}

		return resetPwdResponse;
	}

	/**
	 * 创建修改电话号码请求xml字符串
	 * 
	 * @param modifyPhoneRequest
	 */
	public static String createModifyPhoneNumberRequestXml(XmlEntity modifyPhoneRequest) {
		// The old number goes into OldUserID from oldUserID, while NewUserID is filled from the
		// entity's userID, so the new value has to be stored in userID.
		StringWriter stringWriter = new StringWriter();
		XmlSerializer serializer;

		try {
			serializer = Xml.newSerializer();
			serializer.setOutput(stringWriter);

			serializer.startDocument("utf-8", null);

			serializer.startTag("", "TokenProtocol");
			if (modifyPhoneRequest != null) {
				serializer.startTag("", "Version");
				serializer.text(modifyPhoneRequest.getVersion());
				serializer.endTag("", "Version");

				serializer.startTag("", "PackageType");
				serializer.text(modifyPhoneRequest.getPackType());
				serializer.endTag("", "PackageType");

				serializer.startTag("", "MobileType");
				serializer.text(modifyPhoneRequest.getMobileType());
				serializer.endTag("", "MobileType");

				serializer.startTag("", "OldUserID");
				serializer.text(modifyPhoneRequest.getOldUserID());
				serializer.endTag("", "OldUserID");

				serializer.startTag("", "NewUserID");
				serializer.text(modifyPhoneRequest.getUserID());
				serializer.endTag("", "NewUserID");

				serializer.startTag("", "PackageMac");
				serializer.text(modifyPhoneRequest.getPackMac());
				serializer.endTag("", "PackageMac");
			}
			serializer.endTag("", "TokenProtocol");

			serializer.endDocument();
		} catch (Exception e) {
			stringWriter = new StringWriter();
			System.out.println("create modify phone number request xml error:" + e.getMessage());
			e.printStackTrace();
		}

		return stringWriter.toString();
	}

	/**
	 * 解析修改电话号码响应xml字符串
	 * 
	 * @param xmlBuffer
	 */
	public static XmlEntity parseModifyPhoneNumberResponseXml(String xmlBuffer) {
		// Same recognised element set as the other account replies, so it is read the same way.
		XmlEntity modifyPhoneNumResponse = null;
		try {
			XmlPullParser xmlParser = Xml.newPullParser();
			xmlParser.setInput(new StringReader(xmlBuffer));
			int eventCode = xmlParser.getEventType();
			String tagName;

			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG: {
					tagName = xmlParser.getName();

					if (tagName.equals("TokenProtocol")) {
						modifyPhoneNumResponse = new XmlEntity();
					}
					else if (modifyPhoneNumResponse != null) {
						if (tagName.equals("Version")) {
							modifyPhoneNumResponse.setVersion(xmlParser.nextText());
						}
						else if (tagName.equals("PackageType")) {
							modifyPhoneNumResponse.setPackType(xmlParser.nextText());
						}
						else if (tagName.equals("MobileType")) {
							modifyPhoneNumResponse.setMobileType(xmlParser.nextText());
						}
						else if (tagName.equals("ResponseCode")) {
							modifyPhoneNumResponse.setResponseCode(Integer.parseInt(xmlParser.nextText()));
						}
						else if (tagName.equals("PackageMac")) {
							modifyPhoneNumResponse.setPackMac(xmlParser.nextText());
						}
					}
				}
					break;
				default:
					break;
				}

				eventCode = xmlParser.next();
			}
		} catch (Exception e) {
			modifyPhoneNumResponse = null;
			System.out.println("parse modify phone number xml error:" + e.getMessage());
			e.printStackTrace();
		}

		return modifyPhoneNumResponse;
	}

	/**
	 * 创建修改密码请求xml字符串
	 * 
	 * @param modifyPwdRequest
	 */
	public static String createModifyPasswordRequestXml(XmlEntity modifyPwdRequest) {
		// OldPassword comes from oldPassword and NewPassword from the entity's password field, so
		// the new value has to be stored in password.
		StringWriter stringWriter = new StringWriter();
		XmlSerializer serializer;

		try {
			serializer = Xml.newSerializer();
			serializer.setOutput(stringWriter);

			serializer.startDocument("utf-8", null);

			serializer.startTag("", "TokenProtocol");
			if (modifyPwdRequest != null) {
				serializer.startTag("", "Version");
				serializer.text(modifyPwdRequest.getVersion());
				serializer.endTag("", "Version");

				serializer.startTag("", "PackageType");
				serializer.text(modifyPwdRequest.getPackType());
				serializer.endTag("", "PackageType");

				serializer.startTag("", "MobileType");
				serializer.text(modifyPwdRequest.getMobileType());
				serializer.endTag("", "MobileType");

				serializer.startTag("", "KeyDisperseFactor");
				serializer.text(modifyPwdRequest.getKeyFactor());
				serializer.endTag("", "KeyDisperseFactor");

				serializer.startTag("", "UserID");
				serializer.text(modifyPwdRequest.getUserID());
				serializer.endTag("", "UserID");

				serializer.startTag("", "OldPassword");
				serializer.text(modifyPwdRequest.getOldPassword());
				serializer.endTag("", "OldPassword");

				serializer.startTag("", "NewPassword");
				serializer.text(modifyPwdRequest.getPassword());
				serializer.endTag("", "NewPassword");

				serializer.startTag("", "PackageMac");
				serializer.text(modifyPwdRequest.getPackMac());
				serializer.endTag("", "PackageMac");
			}
			serializer.endTag("", "TokenProtocol");

			serializer.endDocument();
		} catch (Exception e) {
			stringWriter = new StringWriter();
			System.out.println("create modify password request xml error:" + e.getMessage());
			e.printStackTrace();
		}

		return stringWriter.toString();
	}

	/**
	 * 解析修改密码响应xml字符串
	 * 
	 * @param xmlBuffer
	 */
	public static XmlEntity parseModifyPasswordResponseXml(String xmlBuffer) {
		// A missing TokenProtocol root or any parse error gives null; absent optional elements
		// leave defaults in place.
		XmlEntity modifyPwdResponse = null;
		try {
			XmlPullParser xmlParser = Xml.newPullParser();
			xmlParser.setInput(new StringReader(xmlBuffer));
			int eventCode = xmlParser.getEventType();
			String tagName;

			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG: {
					tagName = xmlParser.getName();

					if (tagName.equals("TokenProtocol")) {
						modifyPwdResponse = new XmlEntity();
					}
					else if (modifyPwdResponse != null) {
						if (tagName.equals("Version")) {
							modifyPwdResponse.setVersion(xmlParser.nextText());
						}
						else if (tagName.equals("PackageType")) {
							modifyPwdResponse.setPackType(xmlParser.nextText());
						}
						else if (tagName.equals("MobileType")) {
							modifyPwdResponse.setMobileType(xmlParser.nextText());
						}
						else if (tagName.equals("ResponseCode")) {
							modifyPwdResponse.setResponseCode(Integer.parseInt(xmlParser.nextText()));
						}
						else if (tagName.equals("PackageMac")) {
							modifyPwdResponse.setPackMac(xmlParser.nextText());
						}
					}
				}
					break;
				default:
					break;
				}

				eventCode = xmlParser.next();
			}
		} catch (Exception e) {
			modifyPwdResponse = null;
			System.out.println("parse modify password response xml error:" + e.getMessage());
			e.printStackTrace();
		}

		return modifyPwdResponse;
	}

	/******************************** Personal Token End ***********************/
	/***************** ADD 热点服务 ***********************/

	public static String createRequestXmlForHotspot(XmlEntity hotspotRequest) {
		// Latitude and Longitude sit inside a Location element rather than directly under the
		// root; the root-level order is Version, PackageType, MobileType, UserID, Location,
		// UniqueID, PackageMac.
		StringWriter stringWriter = new StringWriter();
		XmlSerializer serializer;

		try {
			serializer = Xml.newSerializer();
			serializer.setOutput(stringWriter);

			serializer.startDocument("utf-8", null);

			serializer.startTag("", "TokenProtocol");
			if (hotspotRequest != null) {
				serializer.startTag("", "Version");
				serializer.text(hotspotRequest.getVersion());
				serializer.endTag("", "Version");

				serializer.startTag("", "PackageType");
				serializer.text(hotspotRequest.getPackType());
				serializer.endTag("", "PackageType");

				serializer.startTag("", "MobileType");
				serializer.text(hotspotRequest.getMobileType());
				serializer.endTag("", "MobileType");

				serializer.startTag("", "UserID");
				serializer.text(hotspotRequest.getUserID());
				serializer.endTag("", "UserID");

				serializer.startTag("", "Location");
				serializer.startTag("", "Latitude");
				// Prefixing an empty string converts a numeric coordinate with String.valueOf, the
				// same text StringBuilder.append produces in getRequestPackageMacForHotspot, so
				// 31.5 becomes "31.5" in both the XML and the digest input.
				serializer.text("" + hotspotRequest.getLat());
				serializer.endTag("", "Latitude");

				serializer.startTag("", "Longitude");
				serializer.text("" + hotspotRequest.getLon());
				serializer.endTag("", "Longitude");
				serializer.endTag("", "Location");

				serializer.startTag("", "UniqueID");
				serializer.text(hotspotRequest.getUniqueID());
				serializer.endTag("", "UniqueID");

				serializer.startTag("", "PackageMac");
				serializer.text(hotspotRequest.getPackMac());
				serializer.endTag("", "PackageMac");
			}

			serializer.endTag("", "TokenProtocol");

			serializer.endDocument();
		} catch (Exception e) {
			stringWriter = new StringWriter();
			System.out.println("create request ForHotspot xml error:" + e.getMessage());
			e.printStackTrace();
		}

		return stringWriter.toString();
	}

	// 解析热点服务响应 xml String
	public static XmlEntity parsResponseXmlForHotspot(String xmlBuffer) {
		// Location and its children are not read back; only the common fields, PeopleNumber,
		// ResponseCode and PackageMac are kept.
		XmlEntity hotspotResponse = null;

		try {
			XmlPullParser xmlParser = Xml.newPullParser();

			xmlParser.setInput(new StringReader(xmlBuffer));

			int eventCode = xmlParser.getEventType();
			String tagName;

			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG: {
					tagName = xmlParser.getName();

					if (tagName.equals("TokenProtocol")) {
						hotspotResponse = new XmlEntity();
					}
					else if (hotspotResponse != null) {
						if (tagName.equals("Version")) {
							hotspotResponse.setVersion(xmlParser.nextText());
						}
						else if (tagName.equals("PackageType")) {
							hotspotResponse.setPackType(xmlParser.nextText());
						}
						else if (tagName.equals("MobileType")) {
							hotspotResponse.setMobileType(xmlParser.nextText());
						}
						else if (tagName.equals("PeopleNumber")) {
							hotspotResponse.setPeopleNumber(xmlParser.nextText());
						}

						else if (tagName.equals("ResponseCode")) {
							hotspotResponse.setResponseCode(Integer.parseInt(xmlParser.nextText()));
						}
						else if (tagName.equals("PackageMac")) {
							hotspotResponse.setPackMac(xmlParser.nextText());
						}
					}
				}
					break;
				default:
					break;
				}

				eventCode = xmlParser.next();
			}
		} catch (Exception e) {
			hotspotResponse = null;
			System.out.println("parse request ForHotspot xml error:" + e.getMessage());
			e.printStackTrace();
		}

		return hotspotResponse;
	}

	/**
	 * 获取注册获取短信验证码请求报文数据MAC
	 * 
	 * @param registerRequest
	 * @param separator
	 * @throws UnsupportedEncodingException
	 */
	public static byte[] getRegisterSMSCodeRequestPackageMac(XmlEntity registerRequest, String separator) throws UnsupportedEncodingException {
		// Seven fields with six separators, mirroring createRegisterGetSMSCodeRequestXml; with "|"
		// the input reads version|packType|etpsId|etpsKey|SMSPrefix|SMSSuffix|mobileTel.
		String srcBuffer = new StringBuilder(String.valueOf(registerRequest.getVersion())).append(separator).append(registerRequest.getPackType())
				.append(separator).append(registerRequest.getEtpsId()).append(separator).append(registerRequest.getEtpsKey()).append(separator)
				.append(registerRequest.getSMSPrefix()).append(separator).append(registerRequest.getSMSSuffix()).append(separator)
				.append(registerRequest.getMobileTel()).toString();

		// Naming the charset makes the bytes independent of the platform default, and it is this
		// call that puts the checked UnsupportedEncodingException on the signature, although every
		// Java platform must support UTF-8.
		return CryptUtils.getDigest(Constants.ALGORITHM_SHA1, srcBuffer.getBytes("UTF-8"));
	}

	/**
	 * 获取Register请求报文数据MAC
	 * 
	 * @param registerRequest
	 * @param separator
	 */
	public static byte[] getRegisterRequestPackageMac(XmlEntity registerRequest, String separator) {
		// Eight fields with seven separators:
		// version|packType|mobileType|etpsId|keyFactor|userID|SMSCode|password, the order the
		// register request writes them.
		String srcBuffer = new StringBuilder(String.valueOf(registerRequest.getVersion())).append(separator).append(registerRequest.getPackType())
				.append(separator).append(registerRequest.getMobileType()).append(separator).append(registerRequest.getEtpsId()).append(separator)
				.append(registerRequest.getKeyFactor()).append(separator).append(registerRequest.getUserID()).append(separator)
				.append(registerRequest.getSMSCode()).append(separator).append(registerRequest.getPassword()).toString();

		return CryptUtils.getDigest(Constants.ALGORITHM_SHA1, srcBuffer.getBytes());
	}

	/**
	 * 获取Login请求报文数据MAC
	 * 
	 * @param loginRequest
	 * @param separator
	 */
	public static byte[] getLoginRequestPackageMac(XmlEntity loginRequest, String separator) {
		// Six fields with five separators, version|packType|mobileType|keyFactor|userID|password,
		// matching the login request's elements.
		String srcBuffer = new StringBuilder(String.valueOf(loginRequest.getVersion())).append(separator).append(loginRequest.getPackType())
				.append(separator).append(loginRequest.getMobileType()).append(separator).append(loginRequest.getKeyFactor()).append(separator)
				.append(loginRequest.getUserID()).append(separator).append(loginRequest.getPassword()).toString();

		return CryptUtils.getDigest(Constants.ALGORITHM_SHA1, srcBuffer.getBytes());
	}

	/**
	 * 获取Check SMSCode请求报文数据MAC
	 * 
	 * @param checkSMSCodeRequest
	 * @param separator
	 */
	public static byte[] getCheckSMSCodeRequestPackageMac(XmlEntity checkSMSCodeRequest, String separator) {
		// Six fields with no mobile type: version|packType|etpsId|etpsKey|mobileTel|SMSCode.
		String srcBuffer = new StringBuilder(String.valueOf(checkSMSCodeRequest.getVersion())).append(separator).append(checkSMSCodeRequest.getPackType())
				.append(separator).append(checkSMSCodeRequest.getEtpsId()).append(separator).append(checkSMSCodeRequest.getEtpsKey()).append(separator)
				.append(checkSMSCodeRequest.getMobileTel()).append(separator).append(checkSMSCodeRequest.getSMSCode()).toString();

		return CryptUtils.getDigest(Constants.ALGORITHM_SHA1, srcBuffer.getBytes());
	}

	/**
	 * 获取ResetPassword请求报文数据MAC
	 * 
	 * @param resetPwdRequest
	 * @param separator
	 */
	public static byte[] getResetPasswordRequestPackageMac(XmlEntity resetPwdRequest, String separator) {
		// Same six-field input as the login digest, so identical field values give the same digest
		// for both message kinds unless packType differs.
		String srcBuffer = new StringBuilder(String.valueOf(resetPwdRequest.getVersion())).append(separator).append(resetPwdRequest.getPackType())
				.append(separator).append(resetPwdRequest.getMobileType()).append(separator).append(resetPwdRequest.getKeyFactor()).append(separator)
				.append(resetPwdRequest.getUserID()).append(separator).append(resetPwdRequest.getPassword()).toString();

		return CryptUtils.getDigest(Constants.ALGORITHM_SHA1, srcBuffer.getBytes());
	}

	/**
	 * 获取ModifyPhoneNumber请求报文数据MAC
	 * 
	 * @param modifyPhoneNumberRequest
	 * @param separator
	 */
	public static byte[] getModifyPhoneNumberRequestPackageMac(XmlEntity modifyPhoneNumberRequest, String separator) {
		// Old number first, new number second; swapping the two entity fields changes the digest
		// even though the same two values appear.
		String srcBuffer = new StringBuilder(String.valueOf(modifyPhoneNumberRequest.getVersion())).append(separator)
				.append(modifyPhoneNumberRequest.getPackType()).append(separator).append(modifyPhoneNumberRequest.getMobileType()).append(separator)
				.append(modifyPhoneNumberRequest.getOldUserID()).append(separator).append(modifyPhoneNumberRequest.getUserID()).toString();

		System.out.println("srcBuffer length: " + srcBuffer.length());

		return CryptUtils.getDigest(Constants.ALGORITHM_SHA1, srcBuffer.getBytes());
	}

	/**
	 * 获取ModifyPassword请求报文数据MAC
	 * 
	 * @param modifyPwdRequest
	 * @param separator
	 */
	public static byte[] getModifyPasswordRequestPackageMac(XmlEntity modifyPwdRequest, String separator) {
		// Seven fields: version|packType|mobileType|keyFactor|userID|oldPassword|password, the new
		// password coming last from the password field.
		String srcBuffer = new StringBuilder(String.valueOf(modifyPwdRequest.getVersion())).append(separator).append(modifyPwdRequest.getPackType())
				.append(separator).append(modifyPwdRequest.getMobileType()).append(separator).append(modifyPwdRequest.getKeyFactor()).append(separator)
				.append(modifyPwdRequest.getUserID()).append(separator).append(modifyPwdRequest.getOldPassword()).append(separator)
				.append(modifyPwdRequest.getPassword()).toString();

		return CryptUtils.getDigest(Constants.ALGORITHM_SHA1, srcBuffer.getBytes());
	}

	/**
	 * 获取热点服务请求报文数据MAC
	 * 
	 * @param hotspotRequest
	 * @param separator
	 */

	public static byte[] getRequestPackageMacForHotspot(XmlEntity hotspotRequest, String separator) {
		// Seven fields with six separators, the coordinates placed between userID and uniqueID as
		// in the XML; with "|" an example reads "1|7|2|u|31.5|121.4|id".
		String srcBuffer = new StringBuilder(String.valueOf(hotspotRequest.getVersion())).append(separator).append(hotspotRequest.getPackType())
				.append(separator).append(hotspotRequest.getMobileType()).append(separator).append(hotspotRequest.getUserID()).append(separator)
				.append(hotspotRequest.getLat()).append(separator).append(hotspotRequest.getLon()).append(separator).append(hotspotRequest.getUniqueID())
				.toString();

		System.out.println("srcBuffer length: " + srcBuffer.length());

		return CryptUtils.getDigest(Constants.ALGORITHM_SHA1, srcBuffer.getBytes());
	}

	/******************** ADD 热点服务 ***********************/
}

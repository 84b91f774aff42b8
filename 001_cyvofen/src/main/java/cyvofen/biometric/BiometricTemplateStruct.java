/*
 * Converts a template into per-template lists of minutiae. create passes the template data and
 * format (null becomes "") to the native library, which returns a JSON text, and fromJSON parses
 * that text into one struct per entry of its "templates" array.
 */
package cyvofen.biometric;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.stringtree.json.JSONReader;

class BiometricTemplateStruct
{
	public static class Minutia
	{
		int x;
		int y;
		int angle;
		int type;

		public Minutia(int x, int y, int angle, int type)
		{
			this.x = x;
			this.y = y;
			this.angle = angle;
			this.type = type;
		}
	}

	public List<Minutia> minutiae = new ArrayList<Minutia>();

	public static BiometricTemplateStruct[] create(final BiometricTemplate template)
	{
		return AccessController.doPrivileged(new PrivilegedAction<BiometricTemplateStruct[]>()
		{
			@Override
			public BiometricTemplateStruct[] run()
			{
				String[] jsonPtr = new String[1];

				String fmt = template.getFormat();
				if (fmt == null)
					fmt = "";

				// The native call hands back its JSON through the one-element jsonPtr array.
				BiometricException.checkError(Native.tpt2json(template.getData(), fmt, jsonPtr));

				return fromJSON(jsonPtr[0]);
			}
		});
	}	

	@SuppressWarnings("unchecked")
	public static BiometricTemplateStruct[] fromJSON(String json)
	{
		// Strip comments from JSON
		json = json.replaceAll("\\/\\*.*\\*\\/", "");

		try
		{
			// Parse JSON
			Map<String, Object> root = (Map<String, Object>) new JSONReader().read(json);
			Collection<Map<String, Object>> templateList = (Collection<Map<String, Object>>) root.get("templates");

			List<BiometricTemplateStruct> templateStructs = new ArrayList<BiometricTemplateStruct>();

			// Extract structure from templates
			for (Map<String, Object> template : templateList)
			{
				BiometricTemplateStruct templateStruct = new BiometricTemplateStruct();

				List<Map<String, Object>> minutiae = (List<Map<String, Object>>) template.get("minutiae");
				for (Map<String, Object> minutia : minutiae)
				{
					Minutia minutiaStruct = new Minutia(
							((Number) minutia.get("x")).intValue(),
							((Number) minutia.get("y")).intValue(),
							((Number) minutia.get("theta")).intValue(),
							minutia.containsKey("type")? ((Number) minutia.get("type")).intValue() : 0);
					
					templateStruct.minutiae.add(minutiaStruct);
				}

				templateStructs.add(templateStruct);
			}

			return templateStructs.toArray(new BiometricTemplateStruct[templateStructs.size()]);
		}

		// Catch any parsing errors
		catch (Exception e)
		{
			return new BiometricTemplateStruct[0];
		}
	}
}

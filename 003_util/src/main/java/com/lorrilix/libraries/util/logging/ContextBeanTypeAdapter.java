/*
 * Reads a JSON object into a LoggingContextBean with Gson's streaming reader; write leaves the
 * output untouched. The members name and clazz set the bean's fields, and other string members go
 * through add. Array members pass through readArray and are merged into the bean's sub map,
 * starting from any sub map it already has. Values of any other type are skipped.
 */
package com.lorrilix.libraries.util.logging;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContextBeanTypeAdapter extends TypeAdapter<LoggingContextBean> {
	
	@Override
	public void write(JsonWriter out, LoggingContextBean value) throws IOException {

	}

	@Override
	public LoggingContextBean read(JsonReader in) throws IOException {
		LoggingContextBean result = new LoggingContextBean(); 
	    in.beginObject();
	    while (in.hasNext()) {
	    	String name = in.nextName();
	    	switch (name) {
				case "name": 
					{
						result.setName(in.nextString());
					}
					// continue jumps to the next member, so name and clazz never reach the generic
					// string and array handling below.
					continue;
				case "clazz": 
					{
						result.setClazz(in.nextString());
					}
					continue;
			}
	    	
	    	// Other string members are added under their own name, each array member is put into the
	    	// sub map, and any other value is skipped.
	    	if (in.peek() == JsonToken.STRING) {
	          String value = in.nextString();
	          result.add(name, value);
	        } else if (in.peek() == JsonToken.BEGIN_ARRAY) {
	        	// An existing sub map is reused so that several array members accumulate;
	        	// readArray keys its result by the member name, so a repeated member name replaces
	        	// the earlier list.
	        	Map<String, Object> sub = result.getSub() != null ? result.getSub() : new HashMap<>();
	        	sub.putAll(readArray(name, in));
	        	result.setSub(sub);
	        } else {
	        	in.skipValue();
	        }
	      }
	    in.endObject();
	    return result;
	}
	
	  
	  // Collects the string entries of the array under the given name, other values are skipped
	  protected Map<String, Object> readArray(String name, JsonReader in) throws IOException {
	    Map<String, Object> sub = new HashMap<>();
	    in.beginArray();
	    while (in.hasNext()) {
	      if (in.peek() == JsonToken.STRING) {
	        String value = in.nextString();
	        // Every string in one array is appended to the single list under name, e.g. ["a", 1,
	        // true, "b"] gives name -> [a, b], while the number and the boolean are consumed and
	        // dropped.
	        List<String> list = (List<String>) sub.getOrDefault(name, new ArrayList<>());
	        list.add(value);
	        sub.put(name, list);
	      } else {
	        switch (in.peek()) {
	          case NUMBER:
	            in.nextDouble();
	            break;
	          case BOOLEAN:
	            in.nextBoolean();
	            break;
	          default:
	        	  System.out.println(in.peek().name());
	        	  in.skipValue();
	        }
	      }
	    }
	    in.endArray();
	    return sub;
	  }

	
}

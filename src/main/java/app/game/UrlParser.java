package app.game;

public final class UrlParser {
	private static UrlParser instance=new UrlParser();

    public static final UrlParser getInstance() {
		return instance;
	}
	private UrlParser(){

	}

    public final String getPath(String url) {
		for(int i=7;i<url.length();i++){
			if(url.charAt(i)=='/') return url.substring(i+1);
		}
		// null means the URL has no slash after the host.
		return null;
	}
    public final String getHost(String url){
		for(int i=7;i<url.length();i++){
			if(url.charAt(i)=='/') return url.substring(7,i);
		}
		return null;
	}

	/**
	 * This function parse the WAP protocol
	 *
	 * @param wap raw wap 1.0 code
	 * @return 3 parameters stored as String array.
	 */
    public final String[] parseGoLink(String wap){
		// result[0] is the go href, result[1] the postfield name and result[2] its value. An entry
		// stays null when it is not found.
		int index=0;
		String[] result = new String[3];
		StringBuffer sb=new StringBuffer();
		while(index<wap.length()){
			if(wap.charAt(index)=='<'){
				index++;
				if(wap.startsWith("go", index)){
					index+=2;
					break;
				}
			}
			index++;
		}
		while(index<wap.length()){
			if(wap.charAt(index)=='h'){
				index++;
				if(wap.startsWith("ref=", index)){
					// Parse URL now
					index+=5;
					while(true){
						if(wap.charAt(index)=='"') break;
						if(wap.charAt(index)=='\'') break;
						sb.append(wap.charAt(index));
						// The '&' is kept and the next four characters are skipped, so "&amp;"
						// becomes "&".
						if(wap.charAt(index)=='&') index+=4;
						index++;
					}
					// Process results
					result[0]=sb.toString();
					break;
				}
			}
			index++;
		}
		while(index<wap.length()){
			if(wap.charAt(index)=='<'){
				index++;
				if(wap.startsWith("postfield", index)){
					index+=9;
					// Step over
					while(index<wap.length()){
						if(wap.charAt(index)=='=') break;
						index++;
					}
					// Adding 2 skips the '=' and the opening quote.
					index+=2;
					// Step over name
					if(index<wap.length()){
						int start=index;
						while(true){
							if(wap.charAt(index)=='"') break;
							if(wap.charAt(index)=='\'') break;
							index++;
						}
						result[1]=wap.substring(start, index);
						index++;
					}
					while(index<wap.length()){
						if(wap.charAt(index)=='=') break;
						index++;
					}
					index+=2;
					// Step over avalue
					if(index<wap.length()){
						int start=index;
						while(true){
							if(wap.charAt(index)=='"') break;
							if(wap.charAt(index)=='\'') break;
							index++;
						}
						result[2]=wap.substring(start, index);
					}
					break;
				}
			}
			index++;
		}
		return result;
	}

	/**
	 * Parses the onenterforward event in a WML code
	 *
	 * @param wml raw WML code
	 * @return option
	 */
    public final String parseEnterForwardUrl(String wml){
		final int len=wml.length();
		int start=0;
		StringBuffer sb=new StringBuffer();
		char c;
		// Find "onenterforward"
		for(int i=0;i<len;i++){
			if(wml.charAt(i)=='o'){
				if(i+14<len){
					if(wml.substring(i, i+14).equals("onenterforward")){
						// This skips one character past the keyword. The URL is then taken from
						// the next quoted value.
						start=i+15;
						break;
					}
				}
			}
		}
		// start is 0 only when the keyword was not found.
		if(start==0||start>=len) return null;
		// Now parse url
		while(start<len&&wml.charAt(start)!='"'&&wml.charAt(start)!='\'') start++;
		start++;
		for(int i=start;i<len;i++){
			c=wml.charAt(i);
			if(c=='"'||c=='\''){
				break;
			}else if(c=='&'){
				// Like parseGoLink, this turns "&amp;" into "&".
				i+=4;
			}
			sb.append(c);
		}
		return sb.toString();
	}
    /**
     * Only spaces are encoded.
     */
    public final String encodeSpaces(String wml){
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<wml.length();i++){
			if(wml.charAt(i)==' '){
				sb.append("%20");
			}
			else sb.append(wml.charAt(i));
		}
		return sb.toString();
	}
}

// Part of the site stand-in for tests: one page of the fake site, answering one request.
package sitestub;

import java.io.IOException;

public interface Page {
	void handle(Exchange ex) throws IOException;
}

/*
 * Obtains an OAuth 2.0 access token through the password grant and formats it as a Bearer
 * authorization value. requestAuthorizationValue calls requestAccessToken. That method derives a
 * base URL from the stored location with getBaseUrl, puts it into the shared token endpoint
 * template, and posts the username and password as a form with client_id admin-cli. A location
 * that cannot be parsed and an error answer from the endpoint both end in a RequestException with
 * code HTTP_04.
 */
package ch.e2e.builder.trace.request;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.URI;
import java.net.URISyntaxException;

import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Form;
import javax.ws.rs.core.Response;

import org.apache.commons.httpclient.Credentials;

public class BearerTokenCredentials implements Credentials
{
  public static final String KEYCLOAK_TOKEN_ENDPOINT = "/keycloak/realms/PAS/protocol/openid-connect/token";
  /**
   * All instances share one template target. requestAccessToken resolves {BASE_URI} into a new
   * target on each call, so the shared target keeps its template.
   */
  public static final WebTarget KEYCLOAK_ACCESS_TOKEN_WEB_TARGET = ClientBuilder.newClient().target("{BASE_URI}" + KEYCLOAK_TOKEN_ENDPOINT);
  public static final String SCHEME = "Bearer";
  private final String location;
  private final String username;
  private final String password;
  
  public BearerTokenCredentials(String location, String username, String password)
  {
    this.location = location;
    this.username = username;
    this.password = password;
  }
  
  public String requestAuthorizationValue()
    throws RequestException
  {
    // The value is the scheme, a space and the token, for example "Bearer " followed by the
    // access_token string.
    return String.format("%s %s", SCHEME, requestAccessToken());
  }
  
  public String requestAccessToken() throws RequestException {
    WebTarget target = KEYCLOAK_ACCESS_TOKEN_WEB_TARGET.resolveTemplateFromEncoded("BASE_URI", getBaseUrl());
    try (Response response = target.request("application/json").post(Entity.form(new Form()
      .param("client_id", "admin-cli")
      .param("grant_type", "password")
      .param("username", this.username)
      .param("password", this.password)))) {
      JsonNode result = response.readEntity(JsonNode.class);
      // An error answer is detected by the JSON error field, not by the HTTP status, and its
      // error_description becomes the exception message.
      if (result.has("error"))
        throw new RequestException(target.getUri().toString(), "HTTP_04", result.get("error_description").textValue());
      return result.get("access_token").textValue();
    }
  }
  
  /**
   * Returns the location up to the end of the first segment of its path.
   */
  String getBaseUrl()
    throws RequestException
  {
    try
    {
      URI uri = new URI(this.location);
      // the length up to the end of the path, without a query or fragment
      int totalLength = this.location.split("[?#]", 2)[0].length();
      int pathLength = uri.getRawPath().length();
      int pos = this.location.indexOf("/", totalLength - pathLength + 1);
      // A path with no second slash, such as /app or an empty path, has no first segment to end
      // and is rejected.
      if (pos == -1) {
        throw new RequestException(this.location, "HTTP_04", "Invalid URI.");
      }
      return this.location.substring(0, pos);
    }
    catch (URISyntaxException e) {
      throw new RequestException(this.location, "HTTP_04", "Invalid URI.");
    }
  }
}

/*
 * Callbacks for an activated link and for a success-or-failure result that carries a link.
 */
package unnamed;

public interface LinkListener {
   public void onLink(String url);
   public void onResult(boolean success, String url);
}

/*
 * Holds a point that moves a quarter of the remaining distance per update towards a spot ahead of
 * an Actor; velX and velY keep the last step. With no target, update changes nothing.
 */
package Game;

final class Follower {
    public int posX;
    public int posY;
    public int velX;
    public int velY;
    private Actor target;

    Follower() {
        posY = 0;
        posX = posY;
        velY = 0;
        velX = velY;
        setTarget(null);
    }

    public final void setTarget(Actor target) {
        this.target = target;
    }

    // Eases towards a point ahead of the target in its facing direction, leading further when it falls.
    public final void update() {
        if (target != null) {
            int targetX = target.x;
            int targetY = target.y;
            int aimX = targetX + ((target.flags & 1) != 0 ? -1310720 : 1310720);
            if (target.velocityY > 0) {
                targetY += target.velocityY * 4;
            }
            int dx = aimX - posX;
            int dy = targetY - posY;
            // Integer division truncates, so a gap of 3 or less gives no step.
            velX = dx / 4;
            velY = dy / 4;
            posX += velX;
            posY += velY;
        }
    }
}

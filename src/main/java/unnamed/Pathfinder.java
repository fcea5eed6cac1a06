package unnamed;

/**
 * A* search over the tile grid using 4-way moves. The open set, closed set and node pool are
 * static, so only one search may run at a time.
 */
public final class Pathfinder {

    static ObjectList openSet = new ObjectList(1600, 50);
    static ObjectList closedSet = new ObjectList(1600, 50);
    private static Cell freeNodes = null;


    public static final void stepAlongPath(GameActor actor) {
        // Tile coordinates of the target and of the actor.
   		int targetTileX = actor.targetX >> 0 >> 4;
		int targetTileY = actor.targetY >> 0 >> 4;
    	int tileX = actor.posX >> 0 >> 4;
		int tileY = actor.posY >> 0 >> 4;
        // Actor is already on the target tile.
		if (targetTileX == tileX && targetTileY == tileY) {
			// On the target tile, the actor heads straight for the exact target point.
			actor.targetPixelX = actor.targetX;
			actor.targetPixelY = actor.targetY;
			System.out.println("aix == playerx && aiy == playery");
			return;
		}
		// If actor is centered in a tile, pick next node from path, or recalculate.
		if (actor.posX == ((tileX << 4) + 8) << 0
				&& actor.posY == ((tileY << 4) + 8) << 0) {
            if (actor.path == null) {
				System.out.println("roles._pathRoot == null");
				return;
			}


            // The path's head is the actor's current cell, and next leads toward the target.
            // Dropping the head advances one cell; its next link is cut first so freeNode releases
            // only that node.
            if (actor.path.next != null) {
				Cell aiPathNode = actor.path;
                actor.path = actor.path.next;
                aiPathNode.next = null;
                Pathfinder.freeNode(aiPathNode);
    
				actor.targetPixelX = ((actor.path.column << 4) + 8) << 0;
				actor.targetPixelY = ((actor.path.row << 4) + 8) << 0;
			System.out.println("roles._pathRoot.parent != null");
				return;
			}
			// With only one node left the path is used up, so a new search starts.
			if (targetTileX == tileX && targetTileY == tileY) {
				return;
			}
			// Compute new path-finding
            Pathfinder.findPath(actor);

			System.out.println("searchPath(roles);");
			return;
		}
		// If actor isn't centered in a tile, force actor to target the center
		// of its current tile;
		// Actor needs to be in the middle of a tile.
		actor.targetPixelX = ((tileX << 4) + 8) << 0;
		actor.targetPixelY = ((tileY << 4) + 8) << 0;
		System.out.println("roles.m_xPosAbs != ((playerx << 4) + 8) << L9Consts.FIXED_PRECISION || roles.m_yPosAbs != ((playery << 4) + 12) << L9Consts.FIXED_PRECISION");
		return;
    }

    /**
     * Pool allocation of a new path node.
     */
    private static Cell allocNode() {
        Cell node = null;
        // Reuses the head of the free list when there is one. next is cleared so a pooled node
        // carries no old links.
        node = (null != freeNodes) ? freeNodes : new Cell();  // get a node from cache
		freeNodes = node.next; // unlink it from the free pool
		node.next = null;
		return node;
	}

	/**
	 * Release a node to the pool, also includes other nodes in the next/parent chain.
	 */
    public static final void freeNode(Cell node) {
        /* put the node into the free pool */
		if (node.next != null) {
			// Releases the whole next chain, recursing once per node. Callers cut next first when
			// they mean to free a single node. A node already in the pool must not be freed again.
			Pathfinder.freeNode(node.next); // recurse into the parent too
		}
		node.next = freeNodes;
		freeNodes = node;
	}

	/**
	 * Compute best path between actor and target object.
	 */
	public static final void findPath(GameActor actor) {
		if (actor.path != null) {
             // The previous path is freed. If the search fails, actor.path stays null.
             Pathfinder.freeNode(actor.path);
			actor.path = null;
		}

		openSet.clear();
		closedSet.clear();
		Cell openNodeBasic;
		Cell closedNodeLast;

		// Compute values
		int aiTileX = actor.targetX >> 0 >> 4;
		int aiTileY = actor.targetY >> 0 >> 4;
		int playerTileX = actor.posX >> 0 >> 4;
		int playerTileY = actor.posY >> 0 >> 4;

		int aiCellIdx = (aiTileY * SceneManager.mapWidthTiles) + aiTileX;
		int playerCellIdx = (playerTileY * SceneManager.mapWidthTiles) + playerTileX;
		// The search starts at the target cell and runs towards the actor's cell.
        openNodeBasic = allocNode();
		openNodeBasic.setCell(aiCellIdx, 0, 0);

        Pathfinder.pushOpen(openNodeBasic);

        boolean foundPlayer = false;

		while (0 != openSet.getSize()) {
			openNodeBasic = Pathfinder.popOpen(); // node with the lowest cost
			// add the selected point to the already browsed set
            closedSet.add(openNodeBasic);

			// stop once the actor's own cell is reached
            if (openNodeBasic.index == playerCellIdx) {
				foundPlayer = true;
				break; // End the While Loop here
			}

            // Visit the four orthogonal neighbours.
			for (int i = 1; i < 0x09; i += 2) {
				// Values of i of 1, 3, 5 and 7 give offsets (0,-1), (-1,0), (1,0) and (0,1): the
				// four orthogonal neighbours, with no diagonals.
				final int mdx = (i % 3) - 1;
				final int mdy = (i / 3) - 1;
				int lIndex = openNodeBasic.column + mdx;
				int kIndex = openNodeBasic.row + mdy;
				// If node in range
				if (lIndex >= 0 && lIndex < SceneManager.mapWidthTiles && kIndex >= 0 && kIndex < SceneManager.mapHeightTiles) {
					int nodeCellIdx = SceneManager.mapWidthTiles * kIndex + lIndex;
					// if node is walkable
                    if (Pathfinder.isWalkable(lIndex, kIndex)) {
						Cell openNode;
						// Find the node in given set
						openNode = Pathfinder.findClosedNode(nodeCellIdx); //A* does not process closed nodes any more
						if (null == openNode) {
                            openNode = Pathfinder.findOpenNode(nodeCellIdx);
                            // If not found, add new node (g=current g+10)
							if (openNode == null) {
								// Manhattan distance estimate to the actor's cell
                                int start = (Math.abs(playerTileX - lIndex) + Math.abs(playerTileY - kIndex)) * 10;
                                Cell openNodeAlloc = Pathfinder.allocNode();
                                
                                
                                // Each step costs 10, and the estimate is 10 per tile of Manhattan
                                // distance. For example, a neighbour 3 columns and 2 rows from the
                                // actor gets 50. end is kept equal to start + length.
                                openNodeAlloc.setCell(nodeCellIdx, openNodeBasic.start + 10, start);
                                // next links each node to the cell it was reached from, one step
                                // nearer the target. The chain starting at the actor's cell
                                // therefore leads to the target.
                                openNodeAlloc.next = openNodeBasic;

                                Pathfinder.pushOpen(openNodeAlloc);
							} else {
								// If found and the new cost is smaller than the
                                // stored one, update node
								int cellg2 = openNodeBasic.start + 10;
								// Only a strictly cheaper route replaces the parent; on a tie the
								// first parent found is kept.
								if (openNode.start > cellg2) {
                                    openNode.next = openNodeBasic;
                                    openNode.start = cellg2;
                                    openNode.end = openNode.start + openNode.length;
                                    Pathfinder.siftUpOpen(openNode);
								}
							}
						}

					}
				}

			}
		}

		if (foundPlayer) {
			// The actor's cell was the last node added to the closed set before the loop ended.
			actor.path = (Cell) closedSet.get(closedSet.getSize() - 1);
		}

		int i = openSet.getSize();
		while (--i >= 0) {
			openNodeBasic = (Cell) openSet.get(i);
			// Links are cut before freeing so that shared parent chains are not released through
			// open nodes.
			openNodeBasic.next = null;
			Pathfinder.freeNode(openNodeBasic);
		}

		i = closedSet.getSize();
		while (--i >= 0) {
			openNodeBasic = (Cell) closedSet.get(i);
			// Closed nodes on the returned path are kept; every other closed node is freed on its
			// own.
			closedNodeLast = actor.path;

			boolean found = false;
			while (closedNodeLast != null) {
				if (openNodeBasic == closedNodeLast) {
					found = true;
					break;
				}
				closedNodeLast = closedNodeLast.next;
			}
			if (!found) {
				openNodeBasic.next = null;
				Pathfinder.freeNode(openNodeBasic);
			}
		}
	}

	/**
	 * Add a node to the open set.
	 * 
	 * Node values are preserved. It's inserted in the correct position depending
	 * on node.end.
	 */
	private static void pushOpen(Cell node) { // Note: node stats (length,end) is already set!
		ObjectList memCell = openSet;
		memCell.add(node);
		int n = memCell.getSize() - 1;
		int i = n+1;
		// Binary min-heap ordered by end, using 1-based positions: the parent of position p is
		// p/2, stored at index p/2 - 1. Example: the sixth node (index 5) is compared with index
		// 2.
		while ((i >>= 1) != 0) {
			Cell nodeParent = (Cell) memCell.get(i - 1);
			Cell nodeChild = (Cell) memCell.get(n);
            if (nodeParent.end > nodeChild.end) {
				memCell.set(nodeChild, i - 1);
				memCell.set(nodeParent, n);
				n = i - 1;
			} else {
				// if the child is larger then parent, that's OK!
				break;
			}
		}
	}

	/**
	 * Move a node already in the open set up after its end value has decreased.
	 */
	private static void siftUpOpen(Cell node) {
		ObjectList memCell = openSet;
		int n = 0;
		while (memCell.get(n) != node) {
			n++;
		}
		int i = n + 1;
		while ((i >>= 1) != 0) {
			Cell nodeParent = (Cell) memCell.get(i - 1);
			if (nodeParent.end > node.end) {
				memCell.set(node, i - 1);
				memCell.set(nodeParent, n);
				n = i - 1;
			} else {
				break;
			}
		}
	}

	/**
	 * Remove and return the node with the smallest end value in the open set.
	 */
	private static Cell popOpen() {
		// Node for return
		ObjectList memCell = openSet;
		// Callers check that the open set is non-empty first. The last node moves to the root and
		// then sinks.
		Cell result =(Cell) memCell.first();
		Cell swap = (Cell) memCell.last();
		memCell.remove(memCell.getSize() - 1);
		int n = memCell.getSize() - 1;

		// Empty set, return node to be processed.
		if (n < 0) {
			return result;
		}

		int parent = 0;
		memCell.set(swap, 0);
		int i = 1;
		// Sift the moved node down until both children are not smaller.
		while ((i <<= 1) - 1 <= n) {
			Cell childLeft = (Cell) memCell.get(i - 1);
			Cell childRight;
			if (i <= n) {
				childRight = (Cell) memCell.get(i);
                // pick the smaller child
				if (childLeft.end > childRight.end) {
					Cell current = (Cell) memCell.get(parent);
					if (current.end > childRight.end) {
						memCell.set(current, i);
                        memCell.set(childRight, parent);
						parent = i;
						i++;
						continue;
					}
				} else {
                    Cell current = (Cell) memCell.get(parent);
					if (current.end > childLeft.end) {
                        memCell.set(current, i - 1);
						memCell.set(childLeft, parent);
						parent = i - 1;
						continue;
					}
				}
			} else {
                Cell current = (Cell) memCell.get(parent);
				if (current.end > childLeft.end) {
                    memCell.set(current, i - 1);
					memCell.set(childLeft, parent);
					parent = i - 1;
					continue;
				}
			}
			break;
		} 
		return result;
	}

	/**
	 * Return the cell with matching index in the closed set, if no match is found,
	 * null is returned.
	 */
	private static final Cell findClosedNode(int nodeCellIdx) {
		Cell findNode = null;
        int mapSize = closedSet.getSize();
		for (int i = 0; i < mapSize; i++)
        {
            findNode = (Cell) closedSet.get(i);
			if (findNode.index == nodeCellIdx) {
				return findNode;
			}
		}
		return null;
	}

	/**
	 * Return the cell with matching index in the openset. If no match is found,
	 * null is returned.
	 */
	private static final Cell findOpenNode(int nodeCellIdx) {
		Cell findNode = null;
		int mapSize = openSet.getSize();
		for (int i = 0; i < mapSize; i++) {
            findNode = (Cell) openSet.get(i);
			if (findNode.index == nodeCellIdx) {
				return findNode;
			}
		}
		return null;
	}

    private static boolean isWalkable(int tileColumn, int tileRow) {
		// The given coordinates are valid, checking the collision map.
		final int checkCell = SceneManager.getCollision(0, tileColumn, tileRow);
		// Collision values of 0 or below on layer 0 count as walkable.
		if (checkCell <= 0) {
			return true;
		}
		return false;
	}


}
